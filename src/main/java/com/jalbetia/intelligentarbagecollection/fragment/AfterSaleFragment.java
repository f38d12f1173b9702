/*
 * Lists either the user's orders (position argument 0) or after-sale records (1) in a paged
 * RecyclerView with pull-to-refresh and load-more. initView sets up the refresh header and the
 * list, and initData builds the adapter for the chosen type inside an EmptyWrapper and fetches
 * page one. initEvent then wires the refresh, load-more and item-click handlers, so the code needs
 * initView, initData and initEvent in that order. The two request methods share pageIndex: refresh
 * resets it to 1 and clears the list, load-more increments it, and a failed request steps it back.
 * Each page whose codeState is 1 is appended to the list, and the wrapper is notified.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.selvenor.mvp.BaseFragment;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.FullListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.ApplyReturnActivity;
import com.jalbetia.intelligentarbagecollection.activity.ReturnRecordActivity;
import com.jalbetia.intelligentarbagecollection.bean.GetAfterSaleListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetOrderListBean;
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
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * @description:售后
 */

public class AfterSaleFragment extends BaseFragment {

    /**
     * Taken from the position argument. In initData 0 means orders and 1 means after-sale records,
     * while refresh and load-more treat every value other than 0 as records.
     */
    private int type;
    private RecyclerView recycle;
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;
    private List<String> dataBean = new ArrayList<>();
    /**
     * Current page, starting at 1; both requests send it with a page size of 12.
     */
    private int pageIndex = 1;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * Backs the type 1 adapter; requests append to it and refresh clears it.
     */
    private ArrayList<GetAfterSaleListBean.DataBean> afterSaleList = new ArrayList<>();
    /**
     * Backs the type 0 adapter; requests append to it and refresh clears it.
     */
    private ArrayList<GetOrderListBean.DataBean> orderList = new ArrayList<>();

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_after_sale;
    }

    @Override
    protected void initData() {
        type = getArguments().getInt("position");
        if (type == 0) {
            commonAdapter = new CommonAdapter<GetOrderListBean.DataBean>(baseActivity, R.layout.adapter_after_sale, orderList) {
                @Override
                protected void convert(ViewHolder holder, final GetOrderListBean.DataBean dataBean, int position) {
                    // Shows the order number and the part of orderTime before its first space.
                    holder.setText(R.id.tv_info, "订单编号:" + dataBean.getOrderNo() + "下单时间:" + dataBean.getOrderTime().substring(0, dataBean.getOrderTime().indexOf(" ")));
                    FullListView flv = holder.getView(R.id.flv);
                    // Each order row gets a fresh nested list adapter over that order's goods
                    // every time the row is bound.
                    com.zhy.adapter.abslistview.CommonAdapter adapter = new com.zhy.adapter.abslistview.CommonAdapter<GetOrderListBean.DataBean.GoodsListBean>(baseActivity, R.layout.adapter_flv_order_item, dataBean.getGoodsList()) {
                        @Override
                        protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, GetOrderListBean.DataBean.GoodsListBean item, int position) {
                            GlideUtil.setImg(baseActivity, item.getGoodsImage(), viewHolder.getView(R.id.iv_left));
                            viewHolder.setText(R.id.tv_title, item.getGoodsName() + "");
                            viewHolder.setText(R.id.tv_attr, "");
                            // The price is the sale price times the count, passed through
                            // StringUtil.formatTwo, e.g. a price of 12.5 with a count of 2 gives
                            // formatTwo(25.0).
                            viewHolder.setText(R.id._tv_price, "￥:" + StringUtil.formatTwo(item.getSalePrice() * item.getCount()));
                            viewHolder.setText(R.id.tv_num, "X" + item.getCount());
                        }
                    };
                    flv.setAdapter(adapter);
                    // An afterSaleState of 1 shows the success block and an apply-return button,
                    // which opens ApplyReturnActivity with order_id. Any other state shows the
                    // gray return block.
                    if (dataBean.getAfterSaleState() == 1) {
                        holder.setVisible(R.id.ll_succeed, true);
                        holder.setVisible(R.id.tv_after_sale, true);
                        holder.setOnClickListener(R.id.tv_after_sale, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("order_id", dataBean.getOrderId());
                                gotoActivity(ApplyReturnActivity.class, false, bundle);
                            }
                        });
                        holder.setVisible(R.id.ll_return_gray, false);
                    } else {
                        holder.setVisible(R.id.ll_succeed, false);
                        holder.setVisible(R.id.ll_return_gray, true);
                    }
                }
            };
            // The wrapper, not commonAdapter, is attached and notified, and it shows empty_view
            // while the list has no rows.
            emptyWrapper = new EmptyWrapper(commonAdapter);
            emptyWrapper.setEmptyView(R.layout.empty_view);
            recycle.setAdapter(emptyWrapper);
            requestGetOrderList();
        } else if (type == 1) {
            commonAdapter = new CommonAdapter<GetAfterSaleListBean.DataBean>(baseActivity, R.layout.adapter_after_sale, afterSaleList) {
                @Override
                protected void convert(ViewHolder holder, final GetAfterSaleListBean.DataBean dataBean, int position) {
                    // Shows the service number and the part of createTime before its first space.
                    holder.setText(R.id.tv_info, "订单编号:" + dataBean.getServiceNo() + "下单时间:" + dataBean.getCreateTime().substring(0, dataBean.getCreateTime().indexOf(" ")));
                    FullListView flv = holder.getView(R.id.flv);
                    com.zhy.adapter.abslistview.CommonAdapter adapter = new com.zhy.adapter.abslistview.CommonAdapter<GetAfterSaleListBean.DataBean.GoodsListBean>(baseActivity, R.layout.adapter_flv_order_item, dataBean.getGoodsList()) {
                        @Override
                        protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, GetAfterSaleListBean.DataBean.GoodsListBean item, int position) {
                            GlideUtil.setImg(baseActivity, item.getGoodsImage(), viewHolder.getView(R.id.iv_left));
                            viewHolder.setText(R.id.tv_title, item.getGoodsName() + "");
                            viewHolder.setText(R.id.tv_attr, "");
                            // Unlike the order list, this shows the unit sale price without
                            // multiplying by the count.
                            viewHolder.setText(R.id._tv_price, "￥:" + item.getSalePrice());
                            viewHolder.setText(R.id.tv_num, "X" + item.getCount());
                        }
                    };
                    flv.setAdapter(adapter);
                    holder.setVisible(R.id.ll_succeed, true);
                    holder.setText(R.id.tv_type, dataBean.getStateName() + "");
                    // Tapping a goods row inside a record opens ReturnRecordActivity with
                    // record_id, the same as tapping the card.
                    flv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (type == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("record_id", dataBean.getRecordId());
                                gotoActivity(ReturnRecordActivity.class, false, bundle);
                            }
                        }
                    });
                }
            };
            emptyWrapper = new EmptyWrapper(commonAdapter);
            emptyWrapper.setEmptyView(R.layout.empty_view);
            recycle.setAdapter(emptyWrapper);
            requestGetAfterSaleList();
        }
    }

    @Override
    protected void initEvent() {

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh goes back to page 1 and empties the list, notifying the wrapper before
                // the request, so old rows disappear at once.
                pageIndex = 1;
                if (type == 0) {
                    orderList.clear();
                    emptyWrapper.notifyDataSetChanged();
                    requestGetOrderList();
                } else {
                    afterSaleList.clear();
                    emptyWrapper.notifyDataSetChanged();
                    requestGetAfterSaleList();
                }
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more advances the page before requesting, and the error callbacks undo the
                // step.
                pageIndex++;
                if (type == 0) {
                    requestGetOrderList();
                } else {
                    requestGetAfterSaleList();
                }
            }
        });
        // Only records react to taps, and position indexes afterSaleList directly to find the
        // record_id.
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (type == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("record_id", afterSaleList.get(position).getRecordId());
                    gotoActivity(ReturnRecordActivity.class, false, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mRefreshLayout = view.findViewById(R.id.smartLayout);
        // The header's last-update time is set a random amount, up to 604800000 ms (seven days),
        // before now.
        int deta = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        recycle = view.findViewById(R.id.recycle);
        LinearLayoutManager manager = new LinearLayoutManager(baseActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // A vertical LinearLayoutManager has to be set before initData attaches the adapter.
        recycle.setLayoutManager(manager);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 获取售后列表
     */
    private void requestGetAfterSaleList() {
        // Posts the stored user_id (empty string if none), the current page and a page size of 12.
        OkGo.<GetAfterSaleListBean>post("https://api.shop.example/api/Order/GetAfterSaleList")
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("pageIndex", pageIndex)
                .params("pageSize", 12)
                .execute(new JsonCallback<GetAfterSaleListBean>() {
                    @Override
                    public void onSuccess(Response<GetAfterSaleListBean> response) {
                        // Both finish calls are made because this one callback serves refresh and
                        // load-more alike.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        GetAfterSaleListBean bean = response.body();
                        // Any other codeState leaves the list unchanged.
                        if (bean.getCodeState() == 1) {
                            afterSaleList.addAll(bean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<GetAfterSaleListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        // Undoes load-more's increment so the next load-more asks for the same
                        // page again. Page 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * 获取售后订单
     */
    private void requestGetOrderList() {
        // Besides the user, page and page size, this also posts type "4" and the stored courier_id
        // (empty string if none).
        OkGo.<GetOrderListBean>post("https://api.shop.example/api/Order/GetOrderList")
                .params("type", "4")
                .params("userId", (String) AppSharePreferenceMgr.get(baseActivity, "user_id", ""))
                .params("pageIndex", pageIndex)
                .params("courierId", (String) AppSharePreferenceMgr.get(baseActivity, "courier_id", ""))
                .params("pageSize", 12)
                .execute(new JsonCallback<GetOrderListBean>() {
                    @Override
                    public void onSuccess(Response<GetOrderListBean> response) {
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        GetOrderListBean bean = response.body();
                        // Any other codeState leaves the list unchanged.
                        if (bean.getCodeState() == 1) {
                            orderList.addAll(bean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<GetOrderListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        // Undoes load-more's increment so the next load-more asks for the same
                        // page again. Page 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }
}
