/*
 * Shows a paged, pull-to-refresh list of the user's orders of one kind, chosen by the "order_type"
 * argument, with each row listing its goods and showing action buttons that depend on the order's
 * state and order type. orderList is the adapter's backing list and pageIndex the page to fetch;
 * every full reload sets pageIndex to 1, clears orderList, notifies emptyWrapper and calls
 * requestGetOrderList, which appends the page it gets back. Row actions open a confirmation popup
 * whose confirm button posts a delete, cancel or finish request, and a successful result triggers
 * that same full reload. initView builds commonAdapter and emptyWrapper, which initEvent and every
 * reload path dereference, so it has to run before them.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseFragment;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.FullListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.BusinessHomeActivity;
import com.jalbetia.intelligentarbagecollection.activity.EvaluationActivity;
import com.jalbetia.intelligentarbagecollection.activity.HandOrderDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.OrderDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.PayOrderActivity;
import com.jalbetia.intelligentarbagecollection.bean.GetOrderListBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderConfirmBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderFinishBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.StringUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MyOrderFragment extends BaseFragment implements CommonPopupWindow.ViewInterface {

    /**
     * Anchor view for the confirmation popup, which initClosePop centres on it.
     */
    private LinearLayout ll;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private RecyclerView rv;
    /**
     * Row adapter over orderList; it is never notified directly, since the RecyclerView holds
     * emptyWrapper.
     */
    private CommonAdapter commonAdapter;
    /**
     * Wraps commonAdapter so the empty_view layout shows while orderList has no items; every
     * change to orderList is announced through this wrapper.
     */
    private EmptyWrapper emptyWrapper;
    /**
     * Read once in onCreate and sent as the "type" parameter of every list request, so each
     * fragment instance only ever loads one kind of order.
     */
    private int OrderType;
    /**
     * 1-based page number sent to the server. Reloads reset it to 1, load-more raises it before
     * the request, and a failed request lowers it again when above 1. For example, if loading page
     * 3 fails it drops back to 2, so the next load-more asks for page 3 again.
     */
    private int pageIndex = 1;
    /**
     * Shared by the row adapter and the request callbacks: it is cleared before every page-1
     * request and each successful page is appended to it, so row positions index straight into it.
     */
    private ArrayList<GetOrderListBean.DataBean> orderList = new ArrayList<>();
    /**
     * Request code for EvaluationActivity; onActivityResult reloads the list when it returns with
     * data.
     */
    private final int COMMENT_CODE = 2;
    /**
     * Request code for the two order detail screens; a return with data reloads the list the same
     * way as COMMENT_CODE.
     */
    private final int DETAIL = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle; if it holds no "order_type" key,
        // Bundle.getInt yields 0 and that is what gets sent as the type.
        OrderType = getArguments().getInt("order_type");
    }

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_my_order;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && isfirst) {
            pageIndex = 1;
            orderList.clear();
            // The cleared list is announced before the request starts so the RecyclerView stops
            // showing rows whose data is gone while the new page loads.
            emptyWrapper.notifyDataSetChanged();
            requestGetOrderList();
        }
    }

    @Override
    protected void initData() {
        pageIndex = 1;
        orderList.clear();
        requestGetOrderList();
    }

    @Override
    protected void initEvent() {
        // Pull-down refresh performs the full reload from page 1.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                orderList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestGetOrderList();
            }
        });
        // Load-more asks for the next page and leaves orderList intact, so the response is
        // appended below the rows already shown.
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                pageIndex++;
                requestGetOrderList();
            }
        });
        // A tap on a row opens the hand-order detail screen for order type 3 and the general order
        // detail screen for every other type. Both pass the order id and use DETAIL, so coming
        // back with data reloads the list.
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (orderList.get(position).getOrderType() == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", orderList.get(position).getOrderId());
                    gotoActivity(HandOrderDetailActivity.class, bundle, DETAIL);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", orderList.get(position).getOrderId());
                    gotoActivity(OrderDetailActivity.class, bundle, DETAIL);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ll = view.findViewById(R.id.ll);
        mRefreshLayout = view.findViewById(R.id.smartLayout);
        // Random offset below one week in milliseconds (60*60*24*7*1000 = 604,800,000, which fits
        // in an int). Subtracting it from now makes the header's last-update time a random moment
        // within the past seven days.
        int deta = new Random().nextInt(60 * 60 * 24 * 7 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // The header ends up with this DynamicTimeFormat, because it is set after the
        // SimpleDateFormat.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(baseActivity));
        // Binds one order per row. Rows are recycled, so each bind rebuilds the goods adapter and
        // re-sets the labels, visibility and click listeners of its branch.
        commonAdapter = new CommonAdapter<GetOrderListBean.DataBean>(baseActivity, R.layout.adapter_my_order, orderList) {
            @Override
            protected void convert(ViewHolder holder, GetOrderListBean.DataBean dataBean, int position) {
                holder.setText(R.id.tv_type, "" + dataBean.getStateName());
                holder.setText(R.id.tv_total, "订单金额:" + dataBean.getTotal());

                FullListView flv = holder.getView(R.id.flv);
                // A fresh goods adapter is made for every bind, fed by this order's goods list,
                // and attached to the row's FullListView further down.
                com.zhy.adapter.abslistview.CommonAdapter<GetOrderListBean.DataBean.GoodsListBean> goodsAdapter = new com.zhy.adapter.abslistview.CommonAdapter<GetOrderListBean.DataBean.GoodsListBean>(baseActivity, R.layout.adapter_flv_order_item, dataBean.getGoodsList()) {
                    @Override
                    protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, GetOrderListBean.DataBean.GoodsListBean item, int position) {
                        GlideUtil.setImg(baseActivity, item.getGoodsImage(), viewHolder.getView(R.id.iv_left));
                        viewHolder.setText(R.id.tv_title, "" + item.getGoodsName());
                        viewHolder.setText(R.id.tv_attr, "");
                        // Shows the line total rather than the unit price: sale price 12.5 with
                        // count 2 gives 25, which StringUtil.formatTwo then formats.
                        viewHolder.setText(R.id._tv_price, "¥" + StringUtil.formatTwo(item.getSalePrice() * item.getCount()));
                        viewHolder.setText(R.id.tv_num, "X" + item.getCount());
                    }
                };

                // Order type 1 shows the shop name, and tapping the shop area opens that shop's
                // home page with its shop id. Types 2, 3 and 4 show the fixed labels 服务, 二手置换 and
                // 回收. Any other value leaves tv_order_id as it was last bound.
                switch (dataBean.getOrderType()) {
                    case 1:
                        holder.setText(R.id.tv_order_id, dataBean.getShopName());
                        holder.setOnClickListener(R.id.ll_shop_name, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dataBean.getOrderType() == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("shop_id", dataBean.getShopId());
                                    gotoActivity(BusinessHomeActivity.class, false, bundle);
                                }
                            }
                        });
                        break;
                    case 2:
                        holder.setText(R.id.tv_order_id, "" + "服务");
                        break;
                    case 3:
                        holder.setText(R.id.tv_order_id, "" + "二手置换");
                        break;
                    case 4:
                        holder.setText(R.id.tv_order_id, "" + "回收");
                        break;
                }
                flv.setAdapter(goodsAdapter);
                // Picks the buttons from the order state. tv_confirm is the primary action and
                // tv_cancel the secondary one; their popup actions use the type codes 1 delete, 2
                // cancel and 3 finish that initClosePop dispatches on.
                switch (dataBean.getState()) {
                    // State 0 shows only tv_cancel, labelled delete_the_order, which asks before
                    // deleting.
                    case 0:
                        holder.setVisible(R.id.tv_confirm, false);
                        holder.setVisible(R.id.tv_cancel, true);
                        holder.setText(R.id.tv_cancel, getString(R.string.delete_the_order));
                        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initClosePop(dataBean.getOrderId(), "确认删除订单?", 1);
                            }
                        });
                        break;
                    // State 1 shows both buttons: tv_cancel asks before cancelling, and tv_confirm
                    // opens PayOrderActivity with the total and order id, both passed as strings.
                    case 1:
                        holder.setVisible(R.id.tv_confirm, true);
                        holder.setVisible(R.id.tv_cancel, true);
                        holder.setText(R.id.tv_confirm, getString(R.string.immediate_payment));
                        holder.setText(R.id.tv_cancel, getString(R.string.cancel_the_order));
                        holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initClosePop(dataBean.getOrderId(), "确认取消订单?", 2);//1删除 2取消 3完成
                            }
                        });
                        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // The total is sent as a string built by concatenation, so
                                // PayOrderActivity receives its text form, such as "25.0" for a
                                // double of 25.
                                bundle.putString("order_price", "" + dataBean.getTotal());
                                bundle.putString("order_id", "" + dataBean.getOrderId());
                                gotoActivity(PayOrderActivity.class, false, bundle);
                            }
                        });
                        break;
                    // State 2 varies by order type: type 1 hides both buttons, types 2 and 3 show
                    // tv_confirm with their own labels, and type 4 hides only tv_cancel, leaving
                    // tv_confirm as previously bound. For every type, tv_confirm then asks whether
                    // to finish the order.
                    case 2:
                        if (dataBean.getOrderType() == 1) {
                            holder.setVisible(R.id.tv_confirm, false);
                            holder.setVisible(R.id.tv_cancel, false);
                            holder.setText(R.id.tv_confirm, getString(R.string.confirm_the_goods));
                        } else if (dataBean.getOrderType() == 2) {
                            holder.setVisible(R.id.tv_confirm, true);
                            holder.setVisible(R.id.tv_cancel, false);
                            holder.setText(R.id.tv_confirm, getString(R.string.service_is_complete));
                        } else if (dataBean.getOrderType() == 3) {
                            holder.setVisible(R.id.tv_confirm, true);
                            holder.setVisible(R.id.tv_cancel, false);
                            holder.setText(R.id.tv_confirm, getString(R.string.confirm_the_replacement));
                        } else if (dataBean.getOrderType() == 4) {
                            holder.setVisible(R.id.tv_cancel, false);
                        }
                        holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initClosePop(dataBean.getOrderId(), "订单完成?", 3);//1删除 2取消 3完成
                            }
                        });
                        break;
                    // State 3 with order type 1 shows a single confirm-goods button that finishes
                    // the order. Other types restyle tv_confirm as a delete button and show
                    // tv_cancel, labelled see_the_evaluation, only for types other than 3 and 4
                    // whose isComment is not 1.
                    case 3:
                        if (dataBean.getOrderType() == 1) {
                            holder.setVisible(R.id.tv_confirm, true);
                            holder.setVisible(R.id.tv_cancel, false);
                            holder.setText(R.id.tv_confirm, getString(R.string.confirm_the_goods));
                            holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initClosePop(dataBean.getOrderId(), "订单完成?", 3);//1删除 2取消 3完成
                                }
                            });
                        } else {
                            holder.setVisible(R.id.tv_confirm, true);
                            holder.setBackgroundRes(R.id.tv_confirm, R.drawable.rectangle_solide_c2_stroke_c5_norner_5dp);
                            holder.setTextColor(R.id.tv_confirm, ContextCompat.getColor(baseActivity, R.color.c6));
                            if (dataBean.getOrderType() == 3 || dataBean.getOrderType() == 4) {
                                holder.setVisible(R.id.tv_cancel, false);
                            } else {
                                // With isComment equal to 1 the evaluation button is hidden; any
                                // other value shows it.
                                if (dataBean.getIsComment() == 1) {
                                    holder.setVisible(R.id.tv_cancel, false);
                                } else {
                                    holder.setVisible(R.id.tv_cancel, true);
                                }
                            }
                            holder.setText(R.id.tv_cancel, getString(R.string.see_the_evaluation));
                            holder.setText(R.id.tv_confirm, getString(R.string.delete_the_order));
                            holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initClosePop(dataBean.getOrderId(), "确认删除订单?", 1);
                                }
                            });
                            holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("order_id", dataBean.getOrderId());
                                    bundle.putInt("ecaluation_type", 1);
                                    // The raw cast needs getGoodsList to return an ArrayList at
                                    // runtime, or it throws ClassCastException;
                                    // putParcelableArrayList also needs the goods beans to be
                                    // Parcelable.
                                    bundle.putParcelableArrayList("evaluation_shop", (ArrayList) dataBean.getGoodsList());
                                    // The courier id is passed as its string form under
                                    // "is_courier", so a missing id is sent as the text "null".
                                    bundle.putString("is_courier","" + dataBean.getCourierId());
                                    // Opened with COMMENT_CODE, so returning from the evaluation
                                    // screen with data reloads the list.
                                    gotoActivity(EvaluationActivity.class, bundle, COMMENT_CODE);
                                }
                            });
                        }
                        break;
                    // State 4 with order type 1 shows delete on tv_confirm and
                    // comments_on_the_goods on tv_cancel, which opens EvaluationActivity with the
                    // same extras as the state-3 evaluation button. Other order types hide both
                    // buttons.
                    case 4:
                        if (dataBean.getOrderType() == 1) {
                            holder.setVisible(R.id.tv_confirm, true);
                            holder.setVisible(R.id.tv_cancel, true);
                            holder.setBackgroundRes(R.id.tv_confirm, R.drawable.rectangle_solide_c2_stroke_c5_norner_5dp);
                            holder.setTextColor(R.id.tv_confirm, ContextCompat.getColor(baseActivity, R.color.c6));
                            holder.setText(R.id.tv_cancel, getString(R.string.comments_on_the_goods));
                            holder.setText(R.id.tv_confirm, getString(R.string.delete_the_order));
                            holder.setOnClickListener(R.id.tv_confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initClosePop(dataBean.getOrderId(), "确认删除订单?", 1);//1删除 2取消 3完成
                                }
                            });
                            holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Bundle bundle = new Bundle();
                                    bundle.putString("order_id", dataBean.getOrderId());
                                    bundle.putInt("ecaluation_type", 1);
                                    bundle.putParcelableArrayList("evaluation_shop", (ArrayList) dataBean.getGoodsList());
                                    bundle.putString("is_courier","" + dataBean.getCourierId());
                                    gotoActivity(EvaluationActivity.class, bundle, COMMENT_CODE);
                                }
                            });
                        } else {
                            holder.setVisible(R.id.tv_confirm, false);
                            holder.setVisible(R.id.tv_cancel, false);
                        }
                        // State values outside 0 to 4 set no buttons, so the row keeps whatever
                        // visibility and listeners its recycled holder had.
                        break;
                }
                // Copies the row position because the goods listener's own position parameter
                // shadows it and refers to the tapped goods line.
                final int orderPosition = position;
                flv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Chooses the detail screen by the tapped goods item's product type, not
                        // the order type. The captured row index assumes orderList has not been
                        // reordered since this bind.
                        if (orderList.get(orderPosition).getGoodsList().get(position).getProductType() == 3) {
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", orderList.get(orderPosition).getOrderId());
                            gotoActivity(HandOrderDetailActivity.class, bundle, DETAIL);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", orderList.get(orderPosition).getOrderId());
                            gotoActivity(OrderDetailActivity.class, bundle, DETAIL);
                        }
                    }
                });
            }
        };
        // The RecyclerView is given this wrapper rather than commonAdapter, so the empty layout
        // replaces the list whenever orderList is empty.
        emptyWrapper = new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reloads only when the finished activity returned an Intent; a result without data leaves the
     * list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case COMMENT_CODE:
                    pageIndex = 1;
                    orderList.clear();
                    emptyWrapper.notifyDataSetChanged();
                    requestGetOrderList();
                    break;
                case DETAIL:
                    pageIndex = 1;
                    orderList.clear();
                    emptyWrapper.notifyDataSetChanged();
                    requestGetOrderList();
                    break;
            }
        }
    }

    private void requestGetOrderList() {
        // Posts the list query as form parameters. The user and courier ids come from shared
        // preferences and default to empty strings, and the page size is fixed at 12, so page 2
        // covers the 13th to 24th orders.
        OkGo.<GetOrderListBean>post("https://api.shop.example/api/Order/GetOrderList")
                .params("type", OrderType)
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("pageIndex", pageIndex)
                .params("courierId", (String) AppSharePreferenceMgr.get(baseActivity, "courier_id", ""))
                .params("pageSize", 12)
                .execute(new JsonCallback<GetOrderListBean>() {
                    @Override
                    public void onSuccess(Response<GetOrderListBean> response) {
                        // Both spinners are stopped because this one callback serves
                        // pull-to-refresh and load-more alike.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        GetOrderListBean getOrderListBean = response.body();
                        // Only a codeState of 1 appends data. Any other code adds nothing and
                        // keeps the already advanced pageIndex, so the next load-more skips that
                        // page.
                        if (getOrderListBean.getCodeState() == 1) {
                            // Appends rather than replaces: with 12 rows shown, a successful page
                            // 2 of 12 orders leaves 24 rows.
                            orderList.addAll(getOrderListBean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<GetOrderListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        // Undoes the load-more increment so the failed page is asked for again.
                        // Page 1 is never lowered below 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Posts the cancel request for one order and, when codeState is 1, reloads from page 1. No
     * message is shown in either case.
     */
    private void requestOderCancel(String id) {
        OkGo.<StringBean>post("https://api.shop.example/api/Order/OrderCancel")
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("id", id)
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean = response.body();
                        if (stringBean.getCodeState() == 1) {
                            pageIndex = 1;
                            orderList.clear();
                            emptyWrapper.notifyDataSetChanged();
                            requestGetOrderList();
                        }
                    }
                });
    }

    /**
     * Posts the finish request and always shows the server message. Only a codeState of 1 triggers
     * the full reload.
     */
    private void requestOrderFinish(String id) {
        OkGo.<OrderFinishBean>post("https://api.shop.example/api/Order/OrderFinish")
                .params("id", id)
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .execute(new JsonCallback<OrderFinishBean>() {
                    @Override
                    public void onSuccess(Response<OrderFinishBean> response) {
                        OrderFinishBean orderFinishBean = response.body();
                        AppToastMgr.show(baseActivity, orderFinishBean.getMessage());
                        if (orderFinishBean.getCodeState() == 1) {
                            pageIndex = 1;
                            orderList.clear();
                            emptyWrapper.notifyDataSetChanged();
                            requestGetOrderList();
                        }
                    }
                });
    }

    /**
     * Posts the delete request, shows the server message, and reloads from page 1 when codeState
     * is 1.
     */
    private void requestOrderDel(String orderId) {
        OkGo.<StringBean>post("https://api.shop.example/api/Order/OrderDel")
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("id", orderId)
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean = response.body();
                        AppToastMgr.show(baseActivity, stringBean.getMessage());
                        if (stringBean.getCodeState() == 1) {
                            pageIndex = 1;
                            orderList.clear();
                            emptyWrapper.notifyDataSetChanged();
                            requestGetOrderList();
                        }
                    }
                });
    }

    /**
     * Posts the confirm request, shows the server message, and reloads from page 1 when codeState
     * is 1.
     */
    private void requestOrderConfirm(String orderId) {
        OkGo.<OrderConfirmBean>post("https://api.shop.example/api/Order/OrderConfirm")
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("id", orderId)
                .execute(new JsonCallback<OrderConfirmBean>() {
                    @Override
                    public void onSuccess(Response<OrderConfirmBean> response) {
                        OrderConfirmBean orderConfirmBean = response.body();
                        AppToastMgr.show(baseActivity, orderConfirmBean.getMessage());
                        if (orderConfirmBean.getCodeState() == 1) {
                            pageIndex = 1;
                            orderList.clear();
                            emptyWrapper.notifyDataSetChanged();
                            requestGetOrderList();
                        }
                    }
                });
    }

    /**
     * Builds and shows a modal confirmation popup with the given text. type selects the request
     * its confirm button sends: 1 delete, 2 cancel, 3 finish. Any other value only dismisses the
     * popup.
     */
    private void initClosePop(String orderId, String content, int type) {
        final CommonPopupWindow commonPopupWindow = new CommonPopupWindow.Builder(baseActivity)
                .setView(R.layout.pw_commen)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(this)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();

        View view = commonPopupWindow.getContentView();
        view.findViewById(R.id.tv_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    requestOrderDel(orderId);
                } else if (type == 2) {
                    requestOderCancel(orderId);

                } else if (type == 3) {
                    requestOrderFinish(orderId);

                }
                // The popup closes as soon as the request is sent, without waiting for the
                // response; the list reload comes later from the request callback.
                commonPopupWindow.dismiss();
            }
        });

        // Shown centred on ll, which initView looked up, so this must not be called before the
        // view exists.
        commonPopupWindow.showAtLocation(ll, Gravity.CENTER, 0, 0);
    }

    /**
     * Required by CommonPopupWindow.ViewInterface; initClosePop wires the popup's buttons itself,
     * so nothing is done here.
     */
    @Override
    public void getChildView(View view, int layoutResId) {

    }
}
