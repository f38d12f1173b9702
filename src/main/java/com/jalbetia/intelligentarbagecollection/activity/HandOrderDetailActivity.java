/*
 * Shows one exchange order, loaded by id: contact, address, goods, amounts, pay time and order
 * number, plus an action row that depends on the order's state. initData reads "order_id" from the
 * intent and calls requestGetOrderInfo. That call fills the views, stores the total and decides
 * which buttons appear and what tv_cancel does. The cancel, finish and delete requests each post
 * the saved user id with the order id and toast the server's message. When the reply has codeState
 * 1, they call requestGetOrderInfo again so the screen shows the new state. The pay button opens
 * PayOrderActivity with the stored total and order id.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.AppStringUtils;
import com.selvenor.util.SpannableStringUtils;
import com.selvenor.view.FullListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetOrderInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderConfirmBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderFinishBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

/**
 * 置换订单详情
 */
public class HandOrderDetailActivity extends BaseActivity {
    private TextView tv_name;
    private TextView tv_location;
    private FullListView flv;
    private TextView tv_total;
    private TextView tv_integral;
    private TextView tv_time;
    private TextView tv_order_id;
    private CommonAdapter flvAdapter;
    /**
     * Backing list for flvAdapter, refilled on every successful load.
     */
    private ArrayList<GetOrderInfoBean.DataBean.GoodsListBean> goodsList=new ArrayList<>();
    private LinearLayout ll_type;
    private TextView tv_cancel;
    private TextView tv_goto_pay;
    /**
     * Read once in initData and sent with every request on this screen.
     */
    private String orderId;
    /**
     * Total from the last successful load, passed to the payment screen. It stays 0.0 until a load
     * succeeds.
     */
    private double total;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_order_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title= findViewById(R.id.title);
        title.setTitle("置换详情页");
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_name=findViewById(R.id.tv_name);
        tv_location=findViewById(R.id.tv_location);
        flv=findViewById(R.id.flv);
        tv_total=findViewById(R.id.tv_total);
        tv_integral=findViewById(R.id.tv_integral);
        tv_time=findViewById(R.id.tv_time);
        tv_order_id=findViewById(R.id.tv_order_id);
        ll_type=findViewById(R.id.ll_type);
        tv_cancel=findViewById(R.id.tv_cancel);
        tv_goto_pay=findViewById(R.id.tv_goto_pay);
        flvAdapter=new CommonAdapter<GetOrderInfoBean.DataBean.GoodsListBean>(activity,R.layout.adapter_flv_order_item,goodsList) {
            @Override
            protected void convert(ViewHolder viewHolder, GetOrderInfoBean.DataBean.GoodsListBean item, int position) {
                GlideUtil.setImg(activity,item.getGoodsImage(),viewHolder.getView(R.id.iv_left));
                viewHolder.setText(R.id.tv_title,""+item.getGoodsName());
                // Rows in the list view are recycled, so the spec view's visibility is set in both
                // branches.
                if (TextUtils.isEmpty(item.getGoodsSpec())){
                    viewHolder.setVisible(R.id.tv_attr,false);
                }else {
                    viewHolder.setVisible(R.id.tv_attr,true);
                    viewHolder.setText(R.id.tv_attr,""+item.getGoodsSpec());
                }
                // The price is prefixed with a currency sign and the count with "X", so a count of
                // 2 reads "X2".
                viewHolder.setText(R.id._tv_price,"¥"+item.getSalePrice());
                viewHolder.setText(R.id.tv_num,"X"+item.getCount());
            }
        };
        flv.setAdapter(flvAdapter);
    }

    @Override
    protected void initData() {
        // getExtras() is used without a check, so this screen must be started with a bundle. If
        // the bundle has no "order_id", getString returns null and that null is sent as the id.
        orderId=getIntent().getExtras().getString("order_id");
        requestGetOrderInfo();
    }

    @Override
    protected void initEvent() {
      // Only the pay button goes through the activity-level onClick. tv_cancel gets a
      // state-specific listener each time the order loads.
      tv_goto_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_goto_pay:
                Bundle bundle=new Bundle();
                // The total becomes text by concatenation, so 12.5 is sent as "12.5".
                bundle.putString("order_price",""+total);
                bundle.putString("order_id",orderId);
                gotoActivity(PayOrderActivity.class,false,bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the order id. On codeState 1 it rebuilds the whole screen from the response, and any
     * other code leaves the current views as they are.
     */
    private void requestGetOrderInfo() {
        PostRequest<GetOrderInfoBean> request= OkGo.<GetOrderInfoBean>post("https://api.garbage-app.example/api/Order/GetOrderInfo")
                .params("id",orderId);
        request.execute(new JsonCallback<GetOrderInfoBean>() {
            @Override
            public void onSuccess(Response<GetOrderInfoBean> response) {
                GetOrderInfoBean getOrderInfoBean=response.body();
                if (getOrderInfoBean.getCodeState()==1){
                    tv_name.setText(getOrderInfoBean.getData().getContacts()+" "+ AppStringUtils.replaceTell(getOrderInfoBean.getData().getTelephone()));
                    tv_location.setText(""+getOrderInfoBean.getData().getAddress());
                    // the order is reloaded after each action, so drop the previous goods first
                    goodsList.clear();
                    goodsList.addAll(getOrderInfoBean.getData().getGoodsList());
                    flvAdapter.notifyDataSetChanged();
                    // Builds two spans, and only the amount span is drawn in colour c14.
                    tv_total.setText(
                                SpannableStringUtils
                                        .getBuilder()
                                        .append("支付金额 ")
                                        .append("￥"+getOrderInfoBean.getData().getTotal()).setForegroundColor(ContextCompat.getColor(activity,R.color.c14))
                                        .create()
                    );
                    tv_integral.setText("积分抵扣 ￥"+getOrderInfoBean.getData().getIntegral());
                    tv_time.setText("支付时间 "+getOrderInfoBean.getData().getPayTime());
                    tv_order_id.setText("置换单号 "+getOrderInfoBean.getData().getOrderNo());

                    // Kept for the pay button, which reads it on click.
                    total=getOrderInfoBean.getData().getTotal();
                    // Hidden first on every load so that only state 1 shows it. Otherwise a reload
                    // after the state changes would leave it visible.
                    tv_goto_pay.setVisibility(View.GONE);
                    // State 0 hides the action row. State 1 shows cancel plus pay and keeps
                    // tv_cancel's existing text. State 2 relabels the button and finishes the
                    // order, and state 3 relabels it and deletes the order. Any other value leaves
                    // the row as the previous load set it.
                    switch (getOrderInfoBean.getData().getState()){
                        case 0:
                            ll_type.setVisibility(View.GONE);
                            break;
                        case 1:
                            ll_type.setVisibility(View.VISIBLE);
                            // Each load replaces tv_cancel's listener, so a tap only ever triggers
                            // the action for the most recently loaded state.
                            tv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestOderCancel();
                                }
                            });
                            tv_goto_pay.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            ll_type.setVisibility(View.VISIBLE);
                            tv_cancel.setText(getString(R.string.confirm_the_replacement));
                            tv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestOrderFinish();
                                }
                            });
                            break;
                        case 3:
                            ll_type.setVisibility(View.VISIBLE);
                            tv_cancel.setText(getString(R.string.delete_the_order));
                            tv_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestOrderDel();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Cancels the order for the saved user. The server's message is toasted whatever the outcome,
     * and only codeState 1 triggers a reload.
     */
    private void requestOderCancel() {
        PostRequest<StringBean> request1= OkGo.<StringBean>post("https://api.garbage-app.example/api/Order/OrderCancel")
                .params("userId", (String) AppSharePreferenceMgr.get(activity,"user_id",""))
                .params("id",orderId);
        request1.execute(new JsonCallback<StringBean>() {
            @Override
            public void onSuccess(Response<StringBean> response) {
                StringBean stringBean=response.body();
                AppToastMgr.show(activity,stringBean.getMessage());
                if (stringBean.getCodeState()==1){
                    requestGetOrderInfo();
                }
            }
        });
    }

    /**
     * Deletes the order for the saved user, toasts the reply and reloads only when codeState is 1.
     */
    private void requestOrderDel() {
        PostRequest<StringBean> request1= OkGo.<StringBean>post("https://api.garbage-app.example/api/Order/OrderDel")
                .params("userId", (String) AppSharePreferenceMgr.get(activity,"user_id",""))
                .params("id",orderId);
        request1.execute(new JsonCallback<StringBean>() {
            @Override
            public void onSuccess(Response<StringBean> response) {
                StringBean stringBean=response.body();
                AppToastMgr.show(activity,stringBean.getMessage());
                if (stringBean.getCodeState()==1){
                    requestGetOrderInfo();
                }
            }
        });
    }

    private void requestOrderConfirm() {
        PostRequest<OrderConfirmBean> request1= OkGo.<OrderConfirmBean>post("https://api.garbage-app.example/api/Order/OrderConfirm")
                .params("userId", (String) AppSharePreferenceMgr.get(activity,"user_id",""))
                .params("id",orderId);
        request1.execute(new JsonCallback<OrderConfirmBean>() {
            @Override
            public void onSuccess(Response<OrderConfirmBean> response) {
                OrderConfirmBean orderConfirmBean=response.body();
                AppToastMgr.show(activity,orderConfirmBean.getMessage());
                if (orderConfirmBean.getCodeState()==1){
                    requestGetOrderInfo();
                }
            }
        });
    }

    /**
     * Completes the exchange for the saved user. Like the other actions, it toasts the server
     * message and reloads the order on codeState 1 so the action row reflects the new state.
     */
    private void requestOrderFinish() {
        PostRequest<OrderFinishBean> request1= OkGo.<OrderFinishBean>post("https://api.garbage-app.example/api/Order/OrderFinish")
                .params("id",orderId)
                .params("userId", (String) AppSharePreferenceMgr.get(activity,"user_id",""));
        request1.execute(new JsonCallback<OrderFinishBean>() {
            @Override
            public void onSuccess(Response<OrderFinishBean> response) {
                OrderFinishBean orderFinishBean=response.body();
                AppToastMgr.show(activity,orderFinishBean.getMessage());
                if (orderFinishBean.getCodeState()==1){
                    requestGetOrderInfo();
                }
            }
        });
    }
}
