/*
 * Shows the amount and time limit of one order, fetched by its order_id extra, and lets the user
 * pay it through either the BaseAliPay flow or WxPayUtils. A click sends OrderPay with the chosen
 * type. When codeState is 1, the payBody returned by that request goes to the matching payment
 * helper. Success comes back to this activity as a common broadcast, either "pay_success" from the
 * BaseAliPay callback or "wx_pay_success". Both open PaySucceedActivity with the type and the
 * payPrice saved from GetOrderInfo, then broadcast "order_detail" and close this screen.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.SpannableStringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.alipay.BaseAliPay;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetOrderInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderPayBean;
import com.jalbetia.intelligentarbagecollection.wxpayUtil.WxPayUtils;

public class PayOrderActivity extends BaseActivity {


    private LinearLayout ll_alipay;
    private LinearLayout ll_we_pay;
    /**
     * ALI_TYPE and WE_TYPE are sent to the server as payType and are later passed as strings to
     * PaySucceedActivity, which maps "1" and "2" to its labels. The values here and that mapping
     * must stay in step.
     */
    private int ALI_TYPE = 1;
    private int WE_TYPE = 2;
    private BaseAliPay baseAliPay;
    private String orderId;
    private TextView tv_pay_price;
    private TextView tv_time;
    private String payBody;
    /**
     * Taken from the order's total in requestGetOrderInfo and passed to the success screen as its
     * amount. It stays null until that request succeeds with codeState 1.
     */
    private String payPrice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_order;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ll_alipay = findViewById(R.id.ll_alipay);
        ll_we_pay = findViewById(R.id.ll_we_pay);
        tv_pay_price = findViewById(R.id.tv_pay_price);
        tv_time = findViewById(R.id.tv_time);
    }

    @Override
    protected void initData() {
        initTitle();
        // The launching intent must carry extras with "order_id", because getExtras() is
        // dereferenced directly. This id is needed by the order-info request and by every later
        // pay request.
        orderId = getIntent().getExtras().getString("order_id");
        requestGetOrderInfo();
        // The success callback does not open the result screen itself. It raises "pay_success",
        // which onCommonBroadcastReceive handles the same way as the other payment's success.
        // Waiting for countersign just closes this screen without the result page, and failure
        // keeps the user here with a toast.
        baseAliPay = new BaseAliPay(this) {
            @Override
            public void onPaySucceed() {
                sendCommonBroadcast("pay_success");

            }

            @Override
            public void onPayWaitCountersign() {
                finish();
            }

            @Override
            public void onPayFailure() {
                AppToastMgr.show(activity, "支付失败");
            }

        };
    }

    @Override
    protected void initEvent() {
        ll_alipay.setOnClickListener(this);
        ll_we_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_alipay:
                pay(ALI_TYPE);
                break;
            case R.id.ll_we_pay:
                pay(WE_TYPE);
                break;
        }
    }

    public void initTitle() {
        TitleBar titlebar = this.findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.payment_order);
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * 用来进行支付
     *
     * @param payType
     */
    private void pay(final int payType) {
        // userId is read from shared preferences with an empty-string default, and sourceType is
        // always 1. Each click on a payment row issues its own request.
        OkGo.<OrderPayBean>post("https://api.service.example/api/Order/OrderPay")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("orderId", orderId)
                .params("payType", payType)
                .params("sourceType", 1)
                .execute(new JsonCallback<OrderPayBean>() {

                    @Override
                    public void onSuccess(Response<OrderPayBean> response) {
                        OrderPayBean commonBean = response.body();
                        // Only codeState 1 starts a payment; any other value shows the server's
                        // message instead. payType is the final parameter captured by this
                        // callback, so the branch follows the row that was tapped.
                        if (commonBean.getCodeState() == 1) {
                            if (payType == ALI_TYPE) {
                                baseAliPay.startPay(commonBean.getData().getPayBody());
                            } else if (payType == WE_TYPE) {
                                WxPayUtils wxPayUtils = new WxPayUtils(activity);
                                wxPayUtils.pay(commonBean.getData().getPayBody());
                            }
                        } else {
                            AppToastMgr.show(activity, commonBean.getMessage());
                        }


                    }
                });
    }

    private void requestGetOrderInfo() {
        // The progress indicator is hidden in both onSuccess and onError, so every finished
        // request ends it.
        showProgress();
        OkGo.<GetOrderInfoBean>post("https://api.service.example/api/Order/GetOrderInfo")
                .params("id", orderId)
                .execute(new JsonCallback<GetOrderInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetOrderInfoBean> response) {
                        hideProgress();
                        GetOrderInfoBean getOrderInfoBean = response.body();
                        // Any codeState other than 1 leaves the price label, time label, payPrice
                        // and payBody as they were.
                        if (getOrderInfoBean.getCodeState() == 1) {
                            // The amount shown to the user comes from getMoney(), while payPrice
                            // below comes from getTotal(). The colour is set right after the
                            // amount segment.
                            SpannableStringUtils.Builder price = SpannableStringUtils.getBuilder()
                                    .append("支付金额").append("¥" + getOrderInfoBean.getData().getMoney()).setForegroundColor(getResources().getColor(R.color.c3));
                            tv_pay_price.setText(price.create());
                            tv_time.setText("请在" + getOrderInfoBean.getData().getPayTime() + "内完成支付");
                            payPrice = "" + getOrderInfoBean.getData().getTotal();
                            payBody = getOrderInfoBean.getData().getPayBody();
                        }
                    }

                    @Override
                    public void onError(Response<GetOrderInfoBean> response) {
                        super.onError(response);
                        hideProgress();
                    }
                });
    }

    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // Both success identifiers lead to the same result screen. They differ in the type string
        // passed, and in whether finish() runs before or after the screen is opened.
        if (identifyCode.equals("wx_pay_success")) {
//            微信支付结果 成功
            finish();
            Bundle bundle = new Bundle();
            bundle.putString("type", "" + WE_TYPE);
            bundle.putString("payPrice", payPrice);
            gotoActivity(PaySucceedActivity.class, true, bundle);
            sendCommonBroadcast("order_detail");
        } else if (identifyCode.equals("pay_success")) {
//           支付宝支付成功
            Bundle bundle = new Bundle();
            bundle.putString("type", "" + ALI_TYPE);
            bundle.putString("payPrice", payPrice);
            gotoActivity(PaySucceedActivity.class, true, bundle);
            sendCommonBroadcast("order_detail");
            finish();
        }
    }


}
