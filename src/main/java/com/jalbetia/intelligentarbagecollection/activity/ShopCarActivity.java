/*
 * Shows the signed-in user's shopping cart as one row per shop, each with a nested list of goods,
 * and a second list of invalid goods, both loaded from the server by requestShopInfoList. The user
 * can tick goods or whole shops, change counts through CartUtil, submit one shop's goods to
 * another screen, or delete goods after a confirmation popup. shopList and NotList are shared by
 * both adapters, the click handlers and the network callbacks. A delete needs whatDelete, and for
 * single goods deleteId, to be set before initPop opens the popup, because the confirm click in
 * onClick reads them to choose what to remove.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.FullListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.DeleteCarBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserCartBean;
import com.jalbetia.intelligentarbagecollection.listener.OnCarListener;
import com.jalbetia.intelligentarbagecollection.util.CartUtil;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.StringUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ShopCarActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {
    private CommonPopupWindow commonPopupWindow;
    private ImageView iv_back;
    private LinearLayout ll_failure;
    private FullListView flv_car1;
    private FullListView flv_car2;
    private FullListView flv_car3;

    private TextView tv_eidt;
    /**
     * When true, the per-shop pay row is hidden and the bottom delete bar is shown; onClick
     * toggles it and deleteCar resets it.
     */
    private boolean isEdit = false;
    private RelativeLayout rl_delete;
    private TextView tv_noint;
    private TextView tv_failure;
    private TextView tv_delete;
    private TextView tv_clear_failure;
    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;
    private LinearLayout ll;
    /**
     * Goods id saved when the minus button is pressed on goods with a count of 1; the confirm
     * branch for whatDelete == 1 passes it to CartUtil.ubtractCard.
     */
    private String deleteId = "";
    /**
     * Selects what the confirm button deletes: 1 is the single goods in deleteId, 2 is every
     * selected valid goods, 3 is every invalid goods.
     */
    private int whatDelete = 0;
    private LinearLayout ll_empty;
    private TextView tv_go_home;
    private LinearLayout ll_recycle;
    private CommonAdapter adapterTwo;
    private CommonAdapter shopAdapter;
    /**
     * Backs shopAdapter (flv_car1). Each shop carries its own select-all flag and goods list, and
     * both are changed in place by the row click handlers.
     */
    private List<GetUserCartBean.DataBean.ShopListBean> shopList = new ArrayList<>();
    /**
     * Backs adapterTwo (flv_car3). Holds the invalid goods that the clear action removes all at
     * once.
     */
    private List<GetUserCartBean.DataBean.InvalidGoodsListBean> NotList = new ArrayList<>();
    private List<DeleteCarBean> listDelete = new ArrayList<>();
    private TextView tv_goto_more;
    private LinearLayout ll_goto_more;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_car;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRefreshLayout = findViewById(R.id.smartLayout);
        // Random offset below 604800000 milliseconds, so the pull header's last-update time starts
        // somewhere in that window before now.
        int deta = new Random().nextInt(604800000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        //自定义下拉时间显示格式
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        iv_back = findViewById(R.id.iv_back);
        ll_recycle = findViewById(R.id.ll_recycle);
        ll_failure = findViewById(R.id.ll_failure);
        flv_car1 = findViewById(R.id.flv_car1);
        flv_car2 = findViewById(R.id.flv_car2);
        flv_car3 = findViewById(R.id.flv_car3);
        tv_eidt = findViewById(R.id.tv_eidt);
        tv_noint = findViewById(R.id.tv_noint);
        tv_delete = findViewById(R.id.tv_delete);
        tv_clear_failure = findViewById(R.id.tv_clear_failure);
        tv_failure = findViewById(R.id.tv_failure);
        rl_delete = findViewById(R.id.rl_delete);
        ll = findViewById(R.id.ll);
        ll_empty = findViewById(R.id.ll_empty);
        // Binds one shop per row. On each bind it builds a new inner adapter for that shop's
        // goods, recomputes the shop total from the selected goods, and sets up the select-all,
        // quantity and submit handlers. Inner handlers use the captured outer position together
        // with position2 to reach the exact goods in shopList.
        shopAdapter = new CommonAdapter<GetUserCartBean.DataBean.ShopListBean>(activity, R.layout.adapter_car_one, shopList) {
            @Override
            protected void convert(ViewHolder viewHolder, GetUserCartBean.DataBean.ShopListBean item, int position) {
                viewHolder.setText(R.id.tv_check, item.getShopName());
                // An express fee of exactly 0 shows the free-shipping string. Any other value is
                // printed inside the fee text.
                if (item.getExpressFee() == 0) {
                    viewHolder.setText(R.id.tv_send_money, getString(R.string.free_shipping));
                } else {
                    viewHolder.setText(R.id.tv_send_money, "配送费" + item.getExpressFee()+"元");
                }
                double allPrice = 0;
                TextView tv_all_price = viewHolder.getView(R.id.tv_all_price);
                ImageView iv_select = viewHolder.getView(R.id.iv_select);
                LinearLayout ll_select = viewHolder.getView(R.id.ll_select);
                // The shop checkbox reflects the shop's isAll flag. The goods handlers below keep
                // that flag consistent with the goods.
                iv_select.setSelected(item.isAll());
                ll_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the bound item but writes through shopList.get(position). Toggling
                        // the shop sets every goods in it to the same state, so the totals and
                        // goods checkboxes follow after the full refresh.
                        if (item.isAll()) {
                            shopList.get(position).setAll(false);
                            for (int i = 0; i < shopList.get(position).getGoodsList().size(); i++) {
                                shopList.get(position).getGoodsList().get(i).setSelect(false);
                            }
                            shopAdapter.notifyDataSetChanged();
                        } else {
                            shopList.get(position).setAll(true);
                            for (int i = 0; i < shopList.get(position).getGoodsList().size(); i++) {
                                shopList.get(position).getGoodsList().get(i).setSelect(true);

                            }
                            shopAdapter.notifyDataSetChanged();
                        }
                    }
                });
                FullListView flv_item = viewHolder.getView(R.id.flv_item);
                // Inside this adapter, item is the goods being bound and hides the outer shop
                // item. position still refers to the shop row.
                CommonAdapter<GetUserCartBean.DataBean.ShopListBean.GoodsListBean> commonAdapter = new CommonAdapter<GetUserCartBean.DataBean.ShopListBean.GoodsListBean>(activity, R.layout.car_flv_item, item.getGoodsList()) {
                    @Override
                    protected void convert(ViewHolder viewHolder, GetUserCartBean.DataBean.ShopListBean.GoodsListBean item, int position2) {
                        ImageView iv_left = viewHolder.getView(R.id.iv_left);
                        GlideUtil.setImg(activity, item.getImagePath(), iv_left);
                        viewHolder.setText(R.id.tv_title, item.getName());
                        viewHolder.setText(R.id.tv_item_price, "¥" + item.getSalePrice());
                        viewHolder.setText(R.id.tv_num, item.getCount() + "");
                        TextView view = viewHolder.getView(R.id.tv_num);

                        ImageView iv_select = viewHolder.getView(R.id.iv_select1);
                        LinearLayout ll_select = viewHolder.getView(R.id.ll_select);
                        iv_select.setSelected(item.isSelect());

                        ll_select.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Selecting goods re-checks all of the shop's goods. For example,
                                // with 3 goods of which 2 are already ticked, ticking the third
                                // leaves flag true and the shop becomes all-selected. Unticking
                                // any goods always clears the shop flag.
                                if (!item.isSelect()) {
                                    shopList.get(position).getGoodsList().get(position2).setSelect(true);
                                    boolean flag = true;
                                    for (int j = 0; j < shopList.get(position).getGoodsList().size(); j++) {
                                        if (!shopList.get(position).getGoodsList().get(j).isSelect()) {
                                            flag = false;
                                            break;
                                        }
                                    }
                                    if (flag) {
                                        shopList.get(position).setAll(true);
                                    } else {
                                        shopList.get(position).setAll(false);
                                    }
                                    shopAdapter.notifyDataSetChanged();
                                } else {
                                    shopList.get(position).getGoodsList().get(position2).setSelect(false);
                                    shopList.get(position).setAll(false);
                                    shopAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        viewHolder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The count is raised locally only when the server callback
                                // reports code 1. Any other code leaves the displayed count
                                // unchanged.
                                CartUtil.addCard(activity, item.getGoodsId(), new OnCarListener() {
                                    @Override
                                    public void onListener(int code) {
                                        if (code == 1) {
                                            // The new count is the bound count plus one, for
                                            // example 2 becomes 3, written back through shopList
                                            // so the next bind shows it.
                                            int sum = item.getCount() + 1;
                                            shopList.get(position).getGoodsList().get(position2).setCount(sum);
                                            shopAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                        viewHolder.setOnClickListener(R.id.iv_minus, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Counts above 1 are decremented on the server and then locally.
                                // At a count of 1 the goods is not taken to 0 here; the
                                // confirmation path below removes it instead.
                                if (item.getCount() > 1) {
                                    CartUtil.ubtractCard(activity, item.getGoodsId(), new OnCarListener() {
                                        @Override
                                        public void onListener(int code) {
                                            if (code == 1) {
                                                int size = item.getCount() - 1;
                                                shopList.get(position).getGoodsList().get(position2).setCount(size);
                                                shopAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } else {
                                    // last piece: confirm removal from the cart
                                    whatDelete = 1;
                                    deleteId = item.getGoodsId();
                                    initPop();
                                }
                            }
                        });
                    }
                };
                flv_item.setAdapter(commonAdapter);
                commonAdapter.notifyDataSetChanged();
                // The shop total sums price times count over selected goods only. For example,
                // selected goods at 12.5 × 2 and 3 × 1 give 28.0, while unselected goods add
                // nothing. The sum is then passed through StringUtil.formatTwo.
                for (int h = 0; h < shopList.get(position).getGoodsList().size(); h++) {
                    if (shopList.get(position).getGoodsList().get(h).isSelect()) {
                        allPrice += shopList.get(position).getGoodsList().get(h).getSalePrice() * shopList.get(position).getGoodsList().get(h).getCount();
                    }
                }
                tv_all_price.setText("¥" + StringUtil.formatTwo(allPrice));

                // The pay row visibility follows isEdit on every bind. That is why toggling edit
                // mode calls shopAdapter.notifyDataSetChanged.
                if (isEdit) {
                    viewHolder.setVisible(R.id.ll_pay, false);
                } else {
                    viewHolder.setVisible(R.id.ll_pay, true);
                }
                viewHolder.setOnClickListener(R.id.tv_commite_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Here item is the outer shop bean, so the whole shop, with its goods and
                        // their selection flags, is passed on together with the flag 1.
                        bundle.putSerializable("shop_item", item);
                        bundle.putInt("is_shop_item", 1);

                        gotoActivity(writeActivity.class, false, bundle);
                    }
                });
            }
        };
        flv_car1.setAdapter(shopAdapter);

        // Invalid goods reuse the goods row layout but show only image, name and count. No click
        // listeners are attached here.
        adapterTwo = new CommonAdapter<GetUserCartBean.DataBean.InvalidGoodsListBean>(activity, R.layout.car_flv_item, NotList) {
            @Override
            protected void convert(ViewHolder viewHolder, GetUserCartBean.DataBean.InvalidGoodsListBean item, int position) {
                ImageView iv_left = viewHolder.getView(R.id.iv_left);
                GlideUtil.setImg(activity, item.getImagePath(), iv_left);
                viewHolder.setText(R.id.tv_title, item.getName());
                viewHolder.setText(R.id.tv_num, item.getCount() + "");
            }
        };
        flv_car3.setAdapter(adapterTwo);
    }


    @Override
    protected void initData() {
        // The lists are still empty at this point, so the appending load in requestShopInfoList
        // does not duplicate rows.
        requestShopInfoList();
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        tv_eidt.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_clear_failure.setOnClickListener(this);

        // Both lists are cleared and both adapters notified before reloading, because
        // requestShopInfoList appends to the lists rather than replacing them.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                shopList.clear();
                NotList.clear();
                shopAdapter.notifyDataSetChanged();
                adapterTwo.notifyDataSetChanged();
                requestShopInfoList();
            }
        });
        // There is no paging. A load-more gesture only ends the refresh and load-more states.
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_eidt:
                // Edit mode cannot be entered while both lists are empty.
                if (NotList.size() == 0 && shopList.size() == 0) {
                    return;
                }
                isEdit = !isEdit;
                if (isEdit) {
                    tv_eidt.setText("完成");
                    shopAdapter.notifyDataSetChanged();
                    rl_delete.setVisibility(View.VISIBLE);
                } else {
                    tv_eidt.setText("编辑");
                    shopAdapter.notifyDataSetChanged();
                    rl_delete.setVisibility(View.GONE);
                }
                break;
            // tv_cancel and tv_comfirm belong to the popup layout; getChildView sends their clicks
            // to this method.
            case R.id.tv_cancel:
                commonPopupWindow.dismiss();
                break;
            case R.id.tv_clear_failure:
                whatDelete = 3;
                initPop();
                break;
            case R.id.tv_delete:
                whatDelete = 2;
                initPop();
                break;
            case R.id.tv_comfirm:
                // Removing a single goods calls CartUtil.ubtractCard with deleteId. Whatever code
                // comes back, the lists are cleared, the cart is reloaded and the popup is closed.
                if (whatDelete == 1) {
                    CartUtil.ubtractCard(activity, deleteId, new OnCarListener() {
                        @Override
                        public void onListener(int code) {
                            shopList.clear();
                            NotList.clear();
                            shopAdapter.notifyDataSetChanged();
                            adapterTwo.notifyDataSetChanged();
                            requestShopInfoList();
                            commonPopupWindow.dismiss();
                        }
                    });
                } else if (whatDelete == 2) {

                 String   allId = "";
                    List<String> allList = new ArrayList<String>();
                    // Collects the waterId of every selected goods across all shops, not the goods
                    // id used for quantity changes.
                    for (int i = 0; i < shopList.size(); i++) {
                        for (int j = 0; j < shopList.get(i).getGoodsList().size(); j++) {
                            if (shopList.get(i).getGoodsList().get(j).isSelect()) {
                                allList.add(shopList.get(i).getGoodsList().get(j).getWaterId());
                            }
                        }
                    }
                    // Joins the ids with commas. For example, ids a, b and c give "a,b,c" and a
                    // single id a gives "a". With nothing selected the string stays "" and
                    // deleteCar is still called with it.
                    if (allList.size() == 1) allId = allList.get(0);
                    else {
                        for (int h = 0; h < allList.size(); h++) {
                            if (h == allList.size() - 1) allId = allId + allList.get(h);
                            else allId = allId + allList.get(h) + ",";
                        }
                    }


                    commonPopupWindow.dismiss();
                    deleteCar(allId);
                } else if (whatDelete == 3) {
                    String allId = "";

                    // Clearing invalid goods ignores selection and joins the waterId of every
                    // entry in NotList in the same comma-separated form.
                    if (NotList.size() == 1) allId = NotList.get(0).getWaterId();
                    else {
                        for (int h = 0; h < NotList.size(); h++) {
                            if (h == NotList.size() - 1) allId = allId + NotList.get(h).getWaterId();
                            else allId = allId + NotList.get(h).getWaterId() + ",";
                        }
                    }

                    commonPopupWindow.dismiss();
                    deleteCar(allId);
                }

                break;
        }
    }


    /**
     * Posts the stored user_id and token, each defaulting to "" if absent. On codeState 1 it
     * appends the returned shops and invalid goods, then marks every shop and every goods as
     * selected so totals start at the full cart. It shows the invalid-goods section only when
     * NotList is non-empty and the empty view only when both lists are empty. Any other codeState
     * shows the server message in a toast and leaves the lists as they were.
     */
    private void requestShopInfoList() {
        showProgress();
        OkGo.<GetUserCartBean>post("https://api.shop.example/api/User/GetUserCart")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(activity, "token", ""))
                .execute(new JsonCallback<GetUserCartBean>() {
                    @Override
                    public void onSuccess(Response<GetUserCartBean> response) {
                        GetUserCartBean stringBean = response.body();
                        // The refresh and load-more states end and the progress indicator hides
                        // before the result is checked, so they end on failure codes as well.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        hideProgress();
                        if (stringBean.getCodeState() == 1) {
                            shopList.addAll(stringBean.getData().getShopList());
                            for (int i = 0; i < shopList.size(); i++) {
                                shopList.get(i).setAll(true);
                                for (int j = 0; j < shopList.get(i).getGoodsList().size(); j++) {
                                    shopList.get(i).getGoodsList().get(j).setSelect(true);
                                }
                            }
                            NotList.addAll(stringBean.getData().getInvalidGoodsList());


                            if (NotList.size() != 0) {
                                ll_failure.setVisibility(View.VISIBLE);
                                tv_failure.setVisibility(View.VISIBLE);
                            } else {
                                ll_failure.setVisibility(View.GONE);
                                tv_failure.setVisibility(View.GONE);
                            }
                            if (NotList.size() == 0 && shopList.size() == 0) {
                                ll_empty.setVisibility(View.VISIBLE);
                            } else {
                                ll_empty.setVisibility(View.GONE);
                            }
                            adapterTwo.notifyDataSetChanged();
                            shopAdapter.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetUserCartBean> response) {
                        super.onError(response);
                        // Progress and the refresh states are cleared only when mRefreshLayout is
                        // not null.
                        if (mRefreshLayout != null) {
                            hideProgress();
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                });
    }

    /**
     * Sends userId and the comma-joined id string. On codeState 1 the response carries the updated
     * cart, so both lists are replaced from it directly, with no second request. That success also
     * leaves edit mode and hides the delete bar. As after a load, every remaining goods comes back
     * selected.
     */
    private void deleteCar(String id) {
        showProgress();
        OkGo.<GetUserCartBean>post("https://api.shop.example/api/User/DelUserCart")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("id", id)
                .execute(new JsonCallback<GetUserCartBean>() {
                    @Override
                    public void onSuccess(Response<GetUserCartBean> response) {
                        GetUserCartBean stringBean = response.body();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        hideProgress();
                        if (stringBean.getCodeState() == 1) {

                            // Edit mode is reset before the lists are rebuilt, so the rebound shop
                            // rows show their pay rows again.
                            isEdit = false;
                            tv_eidt.setText("编辑");
                            rl_delete.setVisibility(View.GONE);

                            // Unlike requestShopInfoList, this path clears both lists itself
                            // before appending the returned cart.
                            shopList.clear();
                            NotList.clear();

                            shopList.addAll(stringBean.getData().getShopList());
                            for (int i = 0; i < shopList.size(); i++) {
                                shopList.get(i).setAll(true);
                                for (int j = 0; j < shopList.get(i).getGoodsList().size(); j++) {
                                    shopList.get(i).getGoodsList().get(j).setSelect(true);
                                }
                            }
                            NotList.addAll(stringBean.getData().getInvalidGoodsList());


                            if (NotList.size() != 0) {
                                ll_failure.setVisibility(View.VISIBLE);
                                tv_failure.setVisibility(View.VISIBLE);
                            } else {
                                ll_failure.setVisibility(View.GONE);
                                tv_failure.setVisibility(View.GONE);
                            }
                            if (NotList.size() == 0 && shopList.size() == 0) {
                                ll_empty.setVisibility(View.VISIBLE);
                            } else {
                                ll_empty.setVisibility(View.GONE);
                            }
                            adapterTwo.notifyDataSetChanged();
                            shopAdapter.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetUserCartBean> response) {
                        super.onError(response);
                        if (mRefreshLayout != null) {
                            hideProgress();
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                });
    }

    /**
     * A new popup is built and shown only when none exists or the current one is hidden.
     * whatDelete has already been set by the caller, so the confirm button acts on the latest
     * value. The popup is centred over ll, and its message is always the delete-confirmation
     * string.
     */
    public void initPop() {
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(activity)
                    .setView(R.layout.pw_commen)
                    .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnclickListener(this)
                    .setBackGroundLevel(0.5f)
                    .setOutsideTouchable(true)
                    .create();
            TextView tv_content = commonPopupWindow.getContentView().findViewById(R.id.tv_content);
            tv_content.setText(getString(R.string.confirm_the_deletion));
            commonPopupWindow.showAtLocation(ll, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pw_commen:
                view.findViewById(R.id.tv_cancel).setOnClickListener(this);
                view.findViewById(R.id.tv_comfirm).setOnClickListener(this);
                break;
        }
    }


    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // An "order_detail" broadcast empties both lists and reloads the cart from the server, in
        // the same clear-then-request order as a pull refresh.
        if ("order_detail".equals(identifyCode)) {
            shopList.clear();
            NotList.clear();
            shopAdapter.notifyDataSetChanged();
            adapterTwo.notifyDataSetChanged();
            requestShopInfoList();
        }
    }

}
