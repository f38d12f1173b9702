/*
 * Shows the result of a payment: a method label chosen from the "type" extra and the amount from
 * "payPrice". The title's done action and both buttons broadcast "pay_succees". The buttons also
 * go on to MainActivity or MyOrderActivity, while the done action just closes the screen.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.SpannableStringUtils;
import com.jalbetia.intelligentarbagecollection.R;

public class PaySucceedActivity extends BaseActivity {


    private Button btn_back;
    private Button btn_order;
    private TextView tv_pay_type;
    private TextView tv_pay_price;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_succeed;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("支付订单");
        titlebar.addAction(new TitleBar.TextAction("完成") {
            @Override
            public void performAction(View view) {
                // Unlike the two buttons, this action opens no other screen; it broadcasts and
                // then closes.
                sendCommonBroadcast("pay_succees");
                finish();
            }
        });
        titlebar.setActionTextColor(ContextCompat.getColor(activity, R.color.c3));
        tv_pay_type = findViewById(R.id.tv_pay_type);
        tv_pay_price = findViewById(R.id.tv_pay_price);
        btn_back = findViewById(R.id.btn_back);
        btn_order = findViewById(R.id.btn_order);
    }

    @Override
    protected void initData() {
        // Both extras are read as strings. "type" must be present, because equals is called on it
        // directly.
        String type = getIntent().getStringExtra("type");
        String payPrice = getIntent().getStringExtra("payPrice");

        String typeTwo;
        // "1" and "2" match PayOrderActivity's ALI_TYPE and WE_TYPE. Any other value, such as "3",
        // falls through to the points-payment label.
        if (type.equals("1")) {
            typeTwo = "支付宝支付";
        } else if (type.equals("2")) {
            typeTwo = "微信支付";
        } else {
            typeTwo = "积分支付";
        }
        SpannableStringUtils.Builder payType = SpannableStringUtils.getBuilder()
                .append("支付方式").append(typeTwo).setForegroundColor(getResources().getColor(R.color.c3));
        tv_pay_type.setText(payType.create());
        SpannableStringUtils.Builder price = SpannableStringUtils.getBuilder()
                .append("支付金额").append("¥" + payPrice).setForegroundColor(getResources().getColor(R.color.c3));
        tv_pay_price.setText(price.create());

    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(MainActivity.class, true);
                sendCommonBroadcast("pay_succees");
            }
        });
        btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommonBroadcast("pay_succees");
                gotoActivity(MyOrderActivity.class, true);

            }
        });
    }

    /**
     * Clicks are handled by the listeners set in initEvent, so this override does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
