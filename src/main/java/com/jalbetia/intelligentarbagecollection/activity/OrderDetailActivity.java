/*
 * Shows one order's details. It reads the order id from the launching intent and loads the order
 * from the server each time the activity starts. It fills a goods list and the price, address and
 * time text views, then picks the status icon, labels, countdown and action bars from the order's
 * state, order type and express type. A pay-time-limit config is fetched once; its reply sets
 * timeRemaining for the state-1 countdown. Cancel, delete and finish go through a confirm popup,
 * and each successful reply reloads the order so the screen follows the new state.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppDateMgr;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.AppStringUtils;
import com.selvenor.util.SpannableStringUtils;
import com.selvenor.util.TimeUtil;
import com.selvenor.view.FullListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.GetOrderInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderConfirmBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderFinishBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.MyCountUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {
    private TextView tv_user_info, tv_send_info;
    private TextView tv_send_time;
    private TextView tv_address;
    private TextView tv_all_price, tv_pay_time;
    private TextView tv_move_fee;
    private TextView tv_coupon_fee;
    private TextView tv_super, tv_act_fee;
    private TextView tv_real_price, tv_goto_pay, tv_one_cancel, tv_sure, tv_del_order, tv_com_order;
    private TextView tv_pay_fee;
    private TextView tv_creat_time, tv_time_going;
    private TextView tv_orderid, tv_after_sales, tv_order_type, tv_ss;
    private TextView tv_pay_type;
    private LinearLayout ll_pay_type;
    private CommonAdapter flvAdapter;
    private ImageView iv_order_type;
    /**
     * Taken from the "order_id" extra; sent as "id" in every order request and passed on to the
     * pay and after-sales screens.
     */
    private String orderId;
    /**
     * Pay time limit in milliseconds, 0 until the config reply arrives; a pay limit of 30 gives 30
     * * 60 * 1000 = 1,800,000.
     */
    private long timeRemaining;
    private LinearLayout ll_bottom, ll_bottom_two, ll_bottom_three,ll_send_info;
    private String endTime = "";

    /**
     * These are the action codes passed to initClosePop, one for each request the confirm handler
     * sends.
     */
    private int DELETE = 1;
    private int CANCEL = 2;
    private int SURE = 3;
    /**
     * Countdown for the state-1 view, rebuilt on each state-1 load and cancelled on every load and
     * in onDestroy; it is never set back to null, so non-null means some load has built one.
     */
    private MyCountUtil myCountUtil;
    /**
     * Backing list handed to flvAdapter; the adapter keeps this same instance, so the list is
     * cleared and refilled in place rather than reassigned.
     */
    private ArrayList<GetOrderInfoBean.DataBean.GoodsListBean> goodsList = new ArrayList<>();
    /**
     * Order total from the last successful load, sent as the "order_price" string to the pay
     * screen; 0.0 before any load.
     */
    private double total;
    /**
     * Root layout, used only as the anchor when centring the confirm popup.
     */
    private LinearLayout activity_order_detail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The launching intent must carry extras; getExtras() returns null when there are none,
        // and this line then throws.
        orderId = getIntent().getExtras().getString("order_id");
        activity_order_detail = findViewById(R.id.activity_order_detail);
        FullListView flv = findViewById(R.id.flv);
        // Binds one goods row per item of goodsList; the adapter reads the list each time
        // notifyDataSetChanged is called after a load.
        flvAdapter = new CommonAdapter<GetOrderInfoBean.DataBean.GoodsListBean>(activity, R.layout.adapter_flv_order_item, goodsList) {
            @Override
            protected void convert(ViewHolder viewHolder, GetOrderInfoBean.DataBean.GoodsListBean item, int position) {
                GlideUtil.setImg(activity, item.getGoodsImage(), viewHolder.getView(R.id.iv_left));
                // String concatenation turns a null name into the text "null" rather than
                // throwing.
                viewHolder.setText(R.id.tv_title, "" + item.getGoodsName());
                // Visibility is set in both branches because list rows are recycled; a row that
                // once hid its spec must show it again for an item that has one.
                if (TextUtils.isEmpty(item.getGoodsSpec())) {
                    viewHolder.setVisible(R.id.tv_attr,false);
                } else {
                    viewHolder.setVisible(R.id.tv_attr,true);
                    viewHolder.setText(R.id.tv_attr, "" + item.getGoodsSpec());
                }

                // A sale price of 12.5 and a count of 2 show as "¥12.5" and "X2".
                viewHolder.setText(R.id._tv_price, "¥" + item.getSalePrice());
                viewHolder.setText(R.id.tv_num, "X" + item.getCount());

            }
        };
        flv.setAdapter(flvAdapter);
        ll_pay_type = findViewById(R.id.ll_pay_type);
        tv_user_info = findViewById(R.id.tv_user_info);
        tv_after_sales = findViewById(R.id.tv_after_sales);
        tv_ss = findViewById(R.id.tv_ss);
        tv_time_going = findViewById(R.id.tv_time_going);
        tv_address = findViewById(R.id.tv_address);
        tv_all_price = findViewById(R.id.tv_all_price);
        tv_move_fee = findViewById(R.id.tv_move_fee);
        tv_coupon_fee = findViewById(R.id.tv_coupon_fee);
        tv_super = findViewById(R.id.tv_super);
        tv_act_fee = findViewById(R.id.tv_act_fee);
        tv_orderid = findViewById(R.id.tv_orderid);
        tv_creat_time = findViewById(R.id.tv_creat_time);
        tv_pay_type = findViewById(R.id.tv_pay_type);
        tv_pay_fee = findViewById(R.id.tv_pay_fee);
        tv_one_cancel = findViewById(R.id.tv_one_cancel);
        tv_goto_pay = findViewById(R.id.tv_goto_pay);
        tv_send_time = findViewById(R.id.tv_send_time);
        tv_send_info = findViewById(R.id.tv_send_info);
        tv_real_price = findViewById(R.id.tv_real_price);
        tv_pay_time = findViewById(R.id.tv_pay_time);
        tv_sure = findViewById(R.id.tv_sure);
        tv_del_order = findViewById(R.id.tv_del_order);
        tv_com_order = findViewById(R.id.tv_com_order);
        tv_order_type = findViewById(R.id.tv_order_type);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_bottom_two = findViewById(R.id.ll_bottom_two);
        ll_bottom_three = findViewById(R.id.ll_bottom_three);
        ll_send_info = findViewById(R.id.ll_send_info);
        iv_order_type = findViewById(R.id.iv_order_type);

    }

    /**
     * The config is requested once per activity, while the order itself is loaded in onStart.
     */
    @Override
    protected void initData() {
        initTitle();
        requestGetInfoConfig();

    }

    /**
     * Loading here rather than in initData re-fetches the order every time the screen becomes
     * visible again, e.g. on return from the pay or after-sales screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        requestGetOrderInfo();
    }

    /**
     * The activity itself is the listener for every button; onClick dispatches on the view id.
     */
    @Override
    protected void initEvent() {
        tv_goto_pay.setOnClickListener(this);
        tv_one_cancel.setOnClickListener(this);
        ll_send_info.setOnClickListener(this);
        tv_del_order.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_after_sales.setOnClickListener(this);
        tv_com_order.setOnClickListener(this);

    }


    /**
     * Cancel, delete and finish only open a confirm popup; pay and after-sales open other
     * activities at once with the order id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                initClosePop("订单完成?", SURE);
                break;
            case R.id.tv_goto_pay:
                Bundle bundle = new Bundle();
                // The double is turned into text by concatenation, so a total of 25 is sent as
                // "25.0".
                bundle.putString("order_price", "" + total);
                bundle.putString("order_id", orderId);
                gotoActivity(PayOrderActivity.class, false, bundle);
                break;
            case R.id.tv_one_cancel:
                // tv_one_cancel passes CANCEL, and the confirm handler maps CANCEL to
                // requestOderCancel.
                initClosePop("确认取消订单?", CANCEL);
                break;
            case R.id.tv_del_order:
                // tv_del_order passes DELETE, and the confirm handler maps DELETE to
                // requestOrderDel.
                initClosePop("确认删除订单?", DELETE);
                break;
            case R.id.tv_after_sales:
                Bundle bundle1 = new Bundle();
                bundle1.putString("order_id", orderId);
                gotoActivity(ApplyReturnActivity.class, false, bundle1);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the countdown so it no longer ticks and writes into the text views once the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myCountUtil != null) {
            myCountUtil.cancel();
        }
    }

    /**
     * Sets the title and a back arrow that simply finishes the activity.
     */
    public void initTitle() {
        final TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.order_detail);
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

    }

    //获取订单详情
    private void requestGetOrderInfo() {

        PostRequest<GetOrderInfoBean> getOrderInfoBeanPostRequest = OkGo.<GetOrderInfoBean>post("https://api.shop.example/api/Order/GetOrderInfo")
                .params("id", orderId);
        getOrderInfoBeanPostRequest
                .execute(new JsonCallback<GetOrderInfoBean>() {

                    @Override
                    public void onSuccess(Response<GetOrderInfoBean> response) {
                        GetOrderInfoBean getOrderInfoBean = response.body();
                        if (getOrderInfoBean.getCodeState() == 1) {
                            // The phone number is passed to AppStringUtils.replaceTell only when
                            // longer than 3 characters; a number such as "12" leaves only the
                            // contact name and a space.
                            tv_user_info.setText(getOrderInfoBean.getData().getContacts() + " " + (getOrderInfoBean.getData().getTelephone().length() > 3 ? AppStringUtils.replaceTell(getOrderInfoBean.getData().getTelephone()) : ""));
                            tv_address.setText(getOrderInfoBean.getData().getAddress() + "");
                            tv_all_price.setText("¥" + getOrderInfoBean.getData().getGoodsTotal());
                            tv_move_fee.setText("¥" + getOrderInfoBean.getData().getExpressFee());
                            // Integral and money are shown as plain numbers with no currency sign,
                            // unlike goods total and express fee.
                            tv_coupon_fee.setText(getOrderInfoBean.getData().getIntegral() + "");
                            tv_orderid.setText("订单编号:" + getOrderInfoBean.getData().getOrderNo());
                            tv_creat_time.setText("提交时间:" + getOrderInfoBean.getData().getOrderTime());
                            tv_pay_type.setText("支付方式:" + getOrderInfoBean.getData().getPayTypeName());
                            tv_act_fee.setText(getOrderInfoBean.getData().getMoney() + "");
                            // Builds the amount-due line from the label and the total, with a
                            // colour call on the builder.
                            tv_pay_fee.setText(SpannableStringUtils.getBuilder().append("应付金额:")
                                    .append(getOrderInfoBean.getData().getTotal() + "").setForegroundColor(Color.parseColor("#EC7E3B")).create());
                            // Clearing before addAll makes a reload replace the rows instead of
                            // appending a second copy of the same goods.
                            goodsList.clear();
                            // total is set from the same reply as the list, so the pay button
                            // always sends the total of the order last shown.
                            total = getOrderInfoBean.getData().getTotal();
                            goodsList.addAll(getOrderInfoBean.getData().getGoodsList());
                            // Must follow the list change so the FullListView redraws with the new
                            // rows.
                            flvAdapter.notifyDataSetChanged();
                            // After-sales is hidden first on every load. Only state 3 with order
                            // type 2, and state 4, show it again. So is the pay bar, and a running
                            // countdown stops; state 1 shows and starts them again.
                            tv_after_sales.setVisibility(View.GONE);
                            ll_bottom.setVisibility(View.GONE);
                            if (myCountUtil != null) {
                                myCountUtil.cancel();
                            }
                            // Visibility is set only per branch and never reset before it, apart
                            // from tv_after_sales and ll_bottom. A view shown for one state stays
                            // shown if a later reload returns a different state.
                            switch (getOrderInfoBean.getData().getState()) {
                                // State 0 shows the pay-type row with the trading_closed text and
                                // icon and hides the countdown views.
                                case 0:
                                    ll_pay_type.setVisibility(View.VISIBLE);
                                    tv_ss.setVisibility(View.GONE);
                                    tv_time_going.setVisibility(View.GONE);
                                    tv_order_type.setText(getString(R.string.trading_closed));
                                    iv_order_type.setImageResource(R.drawable.icon_trading_closed);
                                    break;
                                // State 1 is the only case that shows the pay bar and starts a
                                // countdown.
                                case 1:
                                    ll_pay_type.setVisibility(View.VISIBLE);
                                    ll_bottom.setVisibility(View.VISIBLE);
                                    tv_ss.setVisibility(View.VISIBLE);
                                    tv_time_going.setVisibility(View.VISIBLE);
                                    // For state 1 the deadline is the order time in milliseconds
                                    // plus the pay limit in timeRemaining, which the GetInfoConfig
                                    // reply sets (it reloads the order when it comes second).
                                    long date1 = Long.parseLong(TimeUtil.getTimeTwo(getOrderInfoBean.getData().getOrderTime()));//下单时间 毫秒
                                    date1 += timeRemaining;
                                    // The current time is formatted and parsed back through the
                                    // same TimeUtil conversion as the order time, so both sides of
                                    // the subtraction use one format.
                                    String s = AppDateMgr.todayYyyyMmDdHhMmSs();//当前时间
                                    long date2 = Long.parseLong(TimeUtil.getTimeTwo(s));//当前时间 毫秒
                                    myCountUtil = new MyCountUtil(date1 - date2, 1000, tv_time_going, tv_ss);
                                    myCountUtil.start();
                                    break;
                                // State 2 first hides the completed bar, the send-info row and the
                                // pay-type row, then each order type shows what it needs on top of
                                // that.
                                case 2:
                                    ll_bottom_three.setVisibility(View.GONE);
                                    tv_com_order.setVisibility(View.GONE);
                                    ll_pay_type.setVisibility(View.GONE);
                                    ll_send_info.setVisibility(View.GONE);
                                    // ll_pay_type was just hidden and is shown again here, so for
                                    // order type 1 it ends visible. tv_ss gets its text but stays
                                    // hidden.
                                    if (getOrderInfoBean.getData().getOrderType() == 1) {
                                        ll_pay_type.setVisibility(View.VISIBLE);
                                        ll_send_info.setVisibility(View.GONE);
                                        iv_order_type.setVisibility(View.VISIBLE);
                                        tv_send_time.setVisibility(View.VISIBLE);
                                        iv_order_type.setImageResource(R.drawable.icon_wait_shipping);
                                        tv_ss.setText(getString(R.string.normal_delivery));
                                        tv_ss.setVisibility(View.GONE);
                                        tv_time_going.setVisibility(View.GONE);
                                        tv_order_type.setText(getString(R.string.wait_for_the_delivery));
                                        tv_send_info.setText("您的订单已经进入库房，准备出库");
                                        tv_send_time.setText(getOrderInfoBean.getData().getDeliveryTime());
                                    } else if (getOrderInfoBean.getData().getOrderType() == 3) {
                                        ll_bottom_two.setVisibility(View.VISIBLE);
                                        tv_sure.setText(getString(R.string.confirm_the_replacement));
                                    }
                                    break;
                                case 3:
                                    // getExpressType() must be non-null here, since equals is
                                    // called on it for order type 1.
                                    if (getOrderInfoBean.getData().getOrderType() == 1) {
                                        // In the "2" branch ll_pay_type is made visible and then
                                        // hidden again further down, so it ends hidden.
                                        if (getOrderInfoBean.getData().getExpressType().equals("2")) {
                                            ll_pay_type.setVisibility(View.VISIBLE);
                                            tv_ss.setVisibility(View.GONE);
                                            tv_time_going.setVisibility(View.GONE);
                                            tv_order_type.setText(getString(R.string.wait_for_the_lift));
                                            ll_bottom_three.setVisibility(View.GONE);
                                            tv_com_order.setVisibility(View.GONE);
                                            ll_pay_type.setVisibility(View.GONE);
                                            ll_send_info.setVisibility(View.GONE);
                                        } else {
                                            ll_bottom_two.setVisibility(View.VISIBLE);
                                            ll_pay_type.setVisibility(View.VISIBLE);
                                            tv_ss.setVisibility(View.GONE);
                                            tv_time_going.setVisibility(View.GONE);
                                            tv_order_type.setText(getString(R.string.waiting_for_the_shipping));
                                            if (getOrderInfoBean.getData().getExpressType().equals("1")) {
                                                tv_ss.setVisibility(View.VISIBLE);
                                                tv_ss.setText(getString(R.string.normal_delivery));
                                            } else {
                                                tv_ss.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        iv_order_type.setImageResource(R.drawable.icon_deal);
                                        ll_pay_type.setVisibility(View.VISIBLE);
                                        tv_ss.setVisibility(View.GONE);
                                        tv_order_type.setText(getString(R.string.the_deal));
                                        tv_time_going.setVisibility(View.GONE);
                                        ll_bottom_three.setVisibility(View.VISIBLE);
                                        ll_send_info.setVisibility(View.VISIBLE);
                                        if (getOrderInfoBean.getData().getOrderType() == 2) {
                                            tv_after_sales.setVisibility(View.VISIBLE);
                                        } else {
                                            tv_after_sales.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                // State 4 always shows the after-sales button. A state outside 0
                                // to 4 matches no case, so only the resets before the switch
                                // apply.
                                case 4:
                                    iv_order_type.setImageResource(R.drawable.icon_deal);
                                    ll_pay_type.setVisibility(View.VISIBLE);
                                    tv_ss.setVisibility(View.GONE);
                                    tv_order_type.setText(getString(R.string.the_deal));
                                    tv_time_going.setVisibility(View.GONE);
                                    ll_bottom_three.setVisibility(View.VISIBLE);
                                    ll_send_info.setVisibility(View.VISIBLE);
                                    tv_after_sales.setVisibility(View.VISIBLE);
                                    break;
                            }

                        }

                    }


                });


    }

    //取消订单
    private void requestOderCancel() {
        PostRequest<StringBean> stringBeanPostRequest = OkGo.<StringBean>post("https://api.shop.example/api/Order/OrderCancel")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("id", orderId);
        stringBeanPostRequest
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean = response.body();
                        AppToastMgr.show(activity, stringBean.getMessage());
                        if (stringBean.getCodeState() == 1) {
                            requestGetOrderInfo();
                        }

                    }


                });


    }

    //删除订单
    private void requestOrderDel() {
        PostRequest<StringBean> stringBeanPostRequest = OkGo.<StringBean>post("https://api.shop.example/api/Order/OrderDel")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("id", orderId);
        stringBeanPostRequest
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean = response.body();
                        AppToastMgr.show(activity, stringBean.getMessage());
                        if (stringBean.getCodeState() == 1) {
                            requestGetOrderInfo();
                        }

                    }


                });


    }

    //确认订单
    private void requestOrderConfirm(String orderId) {
        PostRequest<OrderConfirmBean> orderConfirmBeanPostRequest = OkGo.<OrderConfirmBean>post("https://api.shop.example/api/Order/OrderConfirm")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("id", orderId);
        orderConfirmBeanPostRequest
                .execute(new JsonCallback<OrderConfirmBean>() {

                    @Override
                    public void onSuccess(Response<OrderConfirmBean> response) {
                        OrderConfirmBean orderConfirmBean = response.body();
                        AppToastMgr.show(activity, orderConfirmBean.getMessage());
                        if (orderConfirmBean.getCodeState() == 1) {
                            requestGetOrderInfo();
                        }

                    }


                });


    }

    //订单完成
    private void requestOrderFinish(String id) {
        PostRequest<OrderFinishBean> orderFinishBeanPostRequest = OkGo.<OrderFinishBean>post("https://api.shop.example/api/Order/OrderFinish")
                .params("id", id)
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""));
        orderFinishBeanPostRequest
                .execute(new JsonCallback<OrderFinishBean>() {

                    @Override
                    public void onSuccess(Response<OrderFinishBean> response) {
                        OrderFinishBean orderFinishBean = response.body();
                        AppToastMgr.show(activity, orderFinishBean.getMessage());
                        if (orderFinishBean.getCodeState() == 1) {
                            requestGetOrderInfo();
                        }

                    }

                });


    }

    //获取支付时限配置
    private void requestGetInfoConfig() {
        OkGo.<GetInfoConfigBean>post("https://api.shop.example/api/Index/GetInfoConfig")
                .execute(new JsonCallback<GetInfoConfigBean>() {
                    @Override
                    public void onSuccess(Response<GetInfoConfigBean> response) {
                        GetInfoConfigBean body = response.body();
                        // A reply with any other code leaves timeRemaining at 0, so a later
                        // countdown starts from the bare order time.
                        if (body.getCodeState() == 1) {
                            // Minutes to milliseconds; a limit of 15 gives 15 * 60 * 1000 =
                            // 900,000.
                            timeRemaining = body.getData().getPayLimit() * 60 * 1000;
                            if (myCountUtil != null) { // the order came back first: count again with the limit
                                requestGetOrderInfo();
                            }

                        }

                    }
                });
    }


    /**
     * A new popup is built on every call. action selects the request the confirm button sends and
     * must be CANCEL, DELETE or SURE; any other value only dismisses.
     */
    private void initClosePop(String content, int action) {
        // Touches outside are ignored, so only the two buttons close the popup. The background is
        // dimmed to half. setViewOnclickListener routes to getChildView, which does nothing.
        final CommonPopupWindow commonPopupWindow = new CommonPopupWindow.Builder(activity)
                .setView(R.layout.pw_commen)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(this)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();
        // The content view is taken after create() so the shared layout's title, text and buttons
        // can be set up for this one prompt.
        View view = commonPopupWindow.getContentView();
        // The title row is hidden and only the content text carries the question, e.g. the finish,
        // cancel or delete prompt passed by onClick.
        view.findViewById(R.id.tv_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonPopupWindow.dismiss();

            }
        });
        // action is captured by this listener when the popup is built, so each popup sends the
        // request chosen when it was opened.
        view.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keep this mapping in step with onClick: DELETE deletes, CANCEL cancels, SURE
                // finishes.
                if (action == DELETE) {
                    requestOrderDel();
                } else if (action == CANCEL) {
                    requestOderCancel();
                } else if (action == SURE) {
                    requestOrderFinish(orderId);
                }

                // The popup closes right after the request is sent; the server reply arrives later
                // through the request's callback.
                commonPopupWindow.dismiss();

            }
        });
        // Shown centred over the root layout with no offset.
        commonPopupWindow.showAtLocation(activity_order_detail, Gravity.CENTER, 0, 0);

    }


    /**
     * Part of the popup's view interface; it has no body, and all popup setup is done in
     * initClosePop through getContentView.
     */
    @Override
    public void getChildView(View view, int layoutResId) {

    }
}
