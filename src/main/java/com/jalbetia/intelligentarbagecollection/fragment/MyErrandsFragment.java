/*
 * Lists a courier's orders of one type at one station, taken from the fragment arguments, and lets
 * the courier confirm an order. Orders load in pages of 12 by POST into orderList, which the
 * adapter binds through an EmptyWrapper. Pull-to-refresh, refresh() and becoming visible all reset
 * to page 1 and clear the list, while load-more fetches the next page. A row's confirm button
 * stores its order id and opens a popup. The popup's confirm button sends that id to the server,
 * and on success asks the host MyErrandsActivity to refresh.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.mvp.BaseFragment;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.MyErrandsActivity;
import com.jalbetia.intelligentarbagecollection.activity.OrderDetailActivity;
import com.jalbetia.intelligentarbagecollection.bean.GetCourierOrderBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderConfirmByBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

//我的快递
public class MyErrandsFragment extends BaseFragment implements CommonPopupWindow.ViewInterface {
    /**
     * Set once in onCreate. A value of 2 relabels each row's button and popup text for delivery,
     * and a value of 3 hides the row button.
     */
    private int OrderType;
    private String stationId = "";
    /**
     * Request code passed when opening OrderDetailActivity.
     */
    private final int DETAIL = 3;
    private ClassicsHeader mClassicsHeader;
    /**
     * One-based page number. It is reset to 1 on every reload, raised by load-more, and lowered
     * again when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Shared between a row's confirm tap and the popup's confirm button. It is overwritten even
     * when the popup is already showing, so confirm acts on the last tapped row.
     */
    private String OrderId = "";
    private RecyclerView rv;
    private ArrayList<GetCourierOrderBean.DataBean> orderList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private CommonPopupWindow commonPopupWindow;
    private LinearLayout fragment_my_errands;
    private RefreshLayout mRefreshLayout;
    private EmptyWrapper emptyWrapper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        OrderType = getArguments().getInt("order_type");
        stationId = getArguments().getString("station_id");
    }

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_my_errands;
    }

    @Override
    protected void initData() {
        requestGetOrderList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isfirst is inherited from BaseFragment. When it holds, becoming visible reloads from
        // page 1 with an emptied list.
        if (getUserVisibleHint() && isfirst) {
            pageIndex = 1;
            orderList.clear();
            emptyWrapper.notifyDataSetChanged();
            requestGetOrderList();

        }
    }

    @Override
    protected void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner closes at once instead of waiting for the response, and the list is
                // cleared before the new page arrives.
                mRefreshLayout.finishRefresh();
                pageIndex = 1;
                orderList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestGetOrderList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                mRefreshLayout.finishLoadmore();
                // The page advances before the request. If that request fails, onError takes the
                // step back.
                pageIndex++;
                requestGetOrderList();
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mRefreshLayout = view.findViewById(R.id.smartLayout);
        // The random offset is below 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in an
        // int. The header therefore shows a last-update time somewhere in the past week.
        int deta = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        fragment_my_errands = view.findViewById(R.id.fragment_my_errands);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(baseActivity));
        commonAdapter = new CommonAdapter<GetCourierOrderBean.DataBean>(baseActivity, R.layout.adapter_my_errands, orderList) {
            @Override
            protected void convert(ViewHolder holder, GetCourierOrderBean.DataBean o, int position) {
                holder.setText(R.id.tv_order_id, "订单编号:" + o.getOrderNo());
                holder.setText(R.id.tv_recive_name, "收货人:" + o.getContacts());
                holder.setText(R.id.tv_address, "收货地址:" + o.getAddress());
                holder.setText(R.id.tv_tel, "联系电话:" + o.getTelephone());
                holder.setText(R.id.tv_time, "下单时间:" + o.getOrderTime());
                TextView tv_comfirm = holder.getView(R.id.tv_comfirm);
                // The fragment's single order type decides the button for every row. Types other
                // than 2 and 3 keep the layout's own text.
                if(OrderType==2){
                    tv_comfirm.setText("确认送达");
                }else if(OrderType==3){
                    tv_comfirm.setVisibility(View.GONE);
                }
                // This per-row listener only records the order and opens the popup; the server
                // call happens from the popup.
                holder.setOnClickListener(R.id.tv_comfirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确认送货
                        OrderId = o.getOrderId();
                        MyErrandsFragment.this.initPop();
                    }
                });
                holder.setOnClickListener(R.id.tv_goto_detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Reads orderList at the position captured when the row was bound. It
                        // passes the order's state as its order_type.
                        bundle.putString("order_id", orderList.get(position).getOrderId());
                        bundle.putInt("order_type", orderList.get(position).getState());
                        gotoActivity(OrderDetailActivity.class, bundle, DETAIL);
                    }
                });
            }
        };
        emptyWrapper=new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                commonPopupWindow.dismiss();
                break;
            // The popup's button shares the id tv_comfirm with the row button. Only the popup's is
            // wired to this fragment, through getChildView.
            case R.id.tv_comfirm:
                confirmOrder(OrderId);
                commonPopupWindow.dismiss();
                break;
        }
    }

    private void requestGetOrderList() {
        // courier_id comes from shared preferences and defaults to an empty string. pageSize 12
        // matches the page step that load-more assumes.
        OkGo.<GetCourierOrderBean>post("https://api.service.example/api/Order/GetCourierOrderList")
                .params("type", OrderType)
                .params("stationId", stationId)
                .params("courierId", (String) AppSharePreferenceMgr.get(baseActivity, "courier_id", ""))
                .params("pageIndex", pageIndex)
                .params("pageSize", 12).execute(new JsonCallback<GetCourierOrderBean>() {
            @Override
            public void onSuccess(Response<GetCourierOrderBean> response) {
                GetCourierOrderBean getOrderListBean = response.body();
                // Rows are appended only when codeState is 1; any other code leaves the list and
                // page number unchanged.
                if (getOrderListBean.getCodeState() == 1) {
                    orderList.addAll(getOrderListBean.getData());
                    emptyWrapper.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<GetCourierOrderBean> response) {
                super.onError(response);
                // Undoes a load-more step so the same page is asked for again. For example, a
                // failure while fetching page 3 sets pageIndex back to 2, and the next load-more
                // retries 3.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * 订单状态更改
     *
     * @param orderId
     */
    private void confirmOrder(String orderId) {
        OkGo.<OrderConfirmByBean>post("https://api.service.example/api/Order/OrderConfirmbyCourier")
                .params("orderId", orderId)
                .params("courierId",(String) AppSharePreferenceMgr.get(baseActivity,"courier_id",""))
                .execute(new JsonCallback<OrderConfirmByBean>() {
                    @Override
                    public void onSuccess(Response<OrderConfirmByBean> response) {

                        OrderConfirmByBean orderConfirmByBean = response.body();
                        // Casts the host, so this fragment must live inside a MyErrandsActivity.
                        if(orderConfirmByBean.getCodeState()==1){
                            ((MyErrandsActivity) baseActivity).setFraRefresh();
                        }

                    }

                });
    }

    /**
     * Does the same reset as pull-to-refresh, without touching the refresh header.
     */
    public void refresh() {
        pageIndex = 1;
        orderList.clear();
        emptyWrapper.notifyDataSetChanged();
        requestGetOrderList();
    }

    public void initPop() {
        // Returns early while a popup is already showing, so taps do not stack popups.
        if (commonPopupWindow != null && commonPopupWindow.isShowing())
            return;
        commonPopupWindow = new CommonPopupWindow.Builder(baseActivity)
                .setView(R.layout.pw_commen)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(this)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();
        View view = commonPopupWindow.getContentView();
        // Picks the delivery prompt for type 2 and the receipt prompt for every other type.
        if(OrderType==2){
            ((TextView)view.findViewById(R.id.tv_content)).setText(getString(R.string.confirm_the_delivery));
        }else{
            ((TextView)view.findViewById(R.id.tv_content)).setText(getString(R.string.confirm_the_goods));
        }
        commonPopupWindow.showAtLocation(fragment_my_errands, Gravity.CENTER, 0, 0);
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pw_commen:
                // The fragment becomes the popup buttons' listener, which routes both through
                // onClick above.
                view.findViewById(R.id.tv_cancel).setOnClickListener(this);
                view.findViewById(R.id.tv_comfirm).setOnClickListener(this);
                break;
        }
    }
}
