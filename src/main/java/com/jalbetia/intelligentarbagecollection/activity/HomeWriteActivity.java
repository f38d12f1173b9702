/*
 * Collects the details for booking a service and submits it as an order. The screen is filled from
 * Intent extras and from three server calls: the default address, the points exchange rate and the
 * user's point balance. The rate call must finish before initShow runs, and initShow then starts
 * the balance call, so points can only be applied once the rate is known. The +/- buttons move
 * `total` (points applied) and `payPrice` one point at a time. addOrder reads the payable amount
 * back from the price text to pick the pay type and the next screen.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppBigDecimal;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserDefaultAddressBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderAddBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.SelectData;
import com.jalbetia.intelligentarbagecollection.util.setJsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页立即预约填写订单
 */

public class HomeWriteActivity extends BaseActivity {


    private LinearLayout ll_time_select;
    private TextView tv_select_data;
    private TextView tv_data_num;
    private LinearLayout ll_select_add;//选中地址
    private LinearLayout ll_add_address;//没有地址
    private LinearLayout ll_goto_add;//立即填写
    private TextView tv_user_info;//地址信息
    private TextView tv_address;//地址
    private TextView tv_commite;//提交
    private TextView _tv_price;
    private TextView tv_title;//商品标题
    private String presetTime = "";//预约时间
    private ImageView iv_left;
    private TextView tv_price;//支付
    private TextView tv_coupon_num;
    private String addrId = "";
    private String serviceId = "";
    private TextView tv_coupon_fee;
    /**
     * Points currently applied to this order, sent as "integral" in addOrder; kept between 0 and
     * both `integral` and `available_total` by the +/- handlers.
     */
    private int total = 0;
    private int integral;//最多可以使用的积分数量
    /**
     * Points per one unit of money from the server config; one point is worth 1.0 /
     * integralExchange, e.g. a value of 10 makes each point worth 0.1.
     */
    private int integralExchange;
    /**
     * Amount still to pay after points, changed step by step by the +/- buttons; mPayPrice keeps
     * the starting price so it can be restored.
     */
    private double payPrice;
    private ImageView iv_sub;//积分
    private ImageView iv_add;//积分
    private int available_total;//可用的积分数量
    private TextView tv_available_total;//可用的积分数量
    private double mPayPrice;//商品原价

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_write;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tv_select_data = findViewById(R.id.tv_select_data);
        tv_data_num = findViewById(R.id.tv_data_num);
        ll_select_add = findViewById(R.id.ll_select_add);
        ll_add_address = findViewById(R.id.ll_add_address);
        ll_goto_add = findViewById(R.id.ll_goto_add);
        ll_time_select = findViewById(R.id.ll_time_select);
        tv_user_info = findViewById(R.id.tv_user_info);
        _tv_price = findViewById(R.id._tv_price);
        tv_coupon_num = findViewById(R.id.tv_coupon_num);
        tv_address = findViewById(R.id.tv_address);
        tv_title = findViewById(R.id.tv_title);
        tv_commite = findViewById(R.id.tv_commite);
        iv_left = findViewById(R.id.iv_left);
        tv_available_total = findViewById(R.id.tv_available_total);
        iv_sub = findViewById(R.id.iv_sub);
        tv_coupon_fee = findViewById(R.id.tv_coupon_fee);
        iv_add = findViewById(R.id.iv_add);
        tv_price = findViewById(R.id.tv_price);
    }

    @Override
    protected void initData() {
        // The two network calls below run asynchronously, so the image and title from the Intent
        // are shown before any server data arrives.
        initTitle();
        requestGetUserDefaultAddress();
        requestGetInfoConfig();
        String imagePath = getIntent().getStringExtra("imagePath");
        GlideUtil.setImg(activity, imagePath, iv_left);
        serviceId = getIntent().getStringExtra("serviceId");
        String name = getIntent().getStringExtra("name");
        tv_title.setText(name);

    }

    private void initShow() {
        // Runs only from the config callback, so integralExchange is already set when the point
        // cap is worked out.
        double price = getIntent().getDoubleExtra("price", 0);
        tv_coupon_num.setText("¥" + price);
        // Rounds the points needed to cover the full price up: rate 10 and price 2.35 give 23.5,
        // cast to 23, and since 23.5 > 23 the cap becomes 24.
        integral = (int) (integralExchange  * price);
        if (integralExchange  * price > integral) {
            integral++;
        }
        mPayPrice = price;
        payPrice = price;
        String serviceSpec = getIntent().getStringExtra("serviceSpec");
        int saleCount = getIntent().getIntExtra("saleCount", 0);
        _tv_price.setText("¥" + price + "/" + saleCount + serviceSpec);
        // The balance is only fetched after payPrice and the point cap are set, because its
        // callback applies points against them.
        requstGetUserInfo();
    }


    @Override
    protected void initEvent() {
        ll_time_select.setOnClickListener(this);
        ll_goto_add.setOnClickListener(this);
        tv_commite.setOnClickListener(this);
        iv_sub.setOnClickListener(this);
        iv_add.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sub:
                // At zero points nothing can be taken away, so only a toast is shown.
                if (total == 0) {
                    AppToastMgr.show(activity, getString(R.string.points_deduction_cannot_be_less_than_zero));

                } else if (total == 1) {
                    total -= 1;
                    tv_coupon_fee.setText("" + total);
                    // Taking the last point off restores the original price exactly instead of
                    // adding 1/integralExchange again, so no rounding drift is left.
                    payPrice = mPayPrice;
                    tv_price.setText("" + mPayPrice);
                } else {
                    total -= 1;
                    tv_coupon_fee.setText("" + total);
                    // Each point removed adds one point's value back, e.g. 0.1 at a rate of 10.
                    payPrice = AppBigDecimal.add(payPrice, 1.0 / integralExchange);
                    tv_price.setText("" + payPrice);
                }
                break;
            case R.id.iv_add:
                // The balance limit is checked before the price cap, so when both match the user
                // sees the balance message.
                if (total == available_total) {
                    AppToastMgr.show(activity, getString(R.string.you_cant_continue_to_increase_of_the_current_integral, "" + available_total));
                } else if (integral == total) {
                    AppToastMgr.show(activity, getString(R.string.points_deduction_cant_score_more_than_items));
                } else if (total == integral - 1) {
                    total += 1;
                    tv_coupon_fee.setText("" + total);
                    payPrice = AppBigDecimal.substract(payPrice, 1.0 / integralExchange);
                    // Reaching the cap can push payPrice slightly below zero because the cap was
                    // rounded up (2.35 - 24 × 0.1 = -0.05), so the text shows 0.0 instead;
                    // addOrder reads this text, so the order then counts as fully paid by points.
                    tv_price.setText("0.0");
                } else {
                    total += 1;
                    tv_coupon_fee.setText("" + total);
                    payPrice = AppBigDecimal.substract(payPrice, 1.0 / integralExchange);
                    tv_price.setText("" + payPrice);
                }
                break;
            case R.id.ll_goto_add:
                Bundle bundle = new Bundle();
                // Request code 1; the chosen address comes back through onActivityResult.
                gotoActivity(AddressManageActivity.class, bundle, 1);
                break;
            case R.id.ll_time_select:
                SelectData selectData = new SelectData(activity, true);
                selectData.showAtLocation(tv_select_data, Gravity.BOTTOM, 0, 0);
                selectData.setDateClickListener(new SelectData.OnDateClickListener() {
                    @Override
                    public void onClick(String year, String month, String day, String hour, String minute) {
                        // The same text goes into presetTime for the order and into the label; an
                        // empty presetTime is what blocks submitting below.
                        presetTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                        tv_data_num.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);

                    }
                });
                break;
            case R.id.tv_commite:
                if (TextUtils.isEmpty(presetTime)) {
                    AppToastMgr.Toast(activity, "请选择预约时间");
                } else {
                    addOrder();
                }
                break;

        }
    }

    public void initTitle() {
        // The back arrow in the title bar just finishes this screen without saving anything.
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.fill_in_the_order);
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //获取个人信息
    private void requstGetUserInfo() {
        OkGo.<GetUserInfoBean>post("https://api.recycling.example/api/User/GetUserInfo")
                .params("id", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .execute(new JsonCallback<GetUserInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetUserInfoBean> response) {
                        // hideProgress runs only on success and only inside this balance callback.
                        hideProgress();
                        GetUserInfoBean body = response.body();
                        if (body.getCodeState() == 1) {
                            available_total = body.getData().getPoint();
                            tv_available_total.setText(getString(R.string.available_60_points, "" + available_total));
                            // If the balance covers the points needed for the full price, the
                            // whole capped amount is applied and the price drops to 0. Example at
                            // rate 10 and price 2.35: a balance of 30 exceeds 23.5, so total = 24
                            // and payPrice = 0.
                            if (payPrice * integralExchange < available_total) {
                                total = integral;
                                tv_coupon_fee.setText("" + total);
                                payPrice = 0;
                                tv_price.setText("" + payPrice);
                            } else {
                                // Otherwise every available point is applied: a balance of 20
                                // gives total = 20 and payPrice = 2.35 - 20 × 0.1 = 0.35.
                                total = available_total;
                                tv_coupon_fee.setText("" + total);
                                payPrice = AppBigDecimal.substract(payPrice, (total * (1.0 / integralExchange)));
                                tv_price.setText("" + payPrice);

                            }
                        }
                    }
                });
    }

    //获取默认地址
    private void requestGetUserDefaultAddress() {
        OkGo.<GetUserDefaultAddressBean>post("https://api.recycling.example/api/User/GetUserDefaultAddress")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(activity, "token", ""))
                .execute(new JsonCallback<GetUserDefaultAddressBean>() {
                    @Override
                    public void onSuccess(Response<GetUserDefaultAddressBean> response) {
                        GetUserDefaultAddressBean body = response.body();
                        // A state of 1 means a default address exists; any other state shows the
                        // "add address" row instead, and addrId stays as it was.
                        if (body.getCodeState() == 1) {
                            ll_select_add.setVisibility(View.VISIBLE);
                            ll_add_address.setVisibility(View.GONE);
                            tv_user_info.setText(body.getData().getContacts() + " " + body.getData().getTell());
                            tv_address.setText(body.getData().getAreaName() + body.getData().getAddress() + body.getData().getDetail());
                            // addrId is what addOrder sends; while it is empty, submitting is
                            // refused.
                            addrId = body.getData().getAddrId();

                        } else {
                            ll_select_add.setVisibility(View.GONE);
                            ll_add_address.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result is treated as an address pick, whatever the request or result code,
        // and must carry "address_all" and "address_id".
        if (data != null) {
            ll_select_add.setVisibility(View.VISIBLE);
            ll_add_address.setVisibility(View.GONE);
            GetUserAddressListBean.DataBean address_all = (GetUserAddressListBean.DataBean) data.getSerializableExtra("address_all");
            tv_address.setText(address_all.getAreaName() + address_all.getAddress() + address_all.getDetail());
            addrId = data.getStringExtra("address_id");
            tv_user_info.setText(address_all.getContacts() + "  " + address_all.getTell());
        }

    }


    private void addOrder() {
        // The payable amount is parsed from the displayed price text, not from payPrice, so it
        // matches what the user sees, including the forced 0.0.
        final double payMoney = Double.parseDouble(tv_price.getText().toString());
        int payType;
        // A non-zero amount uses pay type 0 and is paid on the next screen; zero means points
        // cover it all and uses pay type 3.
        if (payMoney != 0) {
            payType = 0;
        } else {
            payType = 3;
        }

        // The address check runs after the pay type is worked out but before any request is built.
        if (TextUtils.isEmpty(addrId)) {
            AppToastMgr.show(activity, "请先添加地址");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < 0; i++) {
                JSONObject arryObject = new JSONObject();
                arryObject.put("cartId", "");
                arryObject.put("goodsId", "");
                arryObject.put("count", 0);
                jsonArray.put(arryObject);
            }
            jsonObject.put("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""));
            jsonObject.put("token", (String) AppSharePreferenceMgr.get(activity, "token", ""));
            jsonObject.put("shopId", "");
            // orderType 2 with linkId set to the serviceId passed in through the Intent ties the
            // order to the booked service.
            jsonObject.put("orderType", 2);
            jsonObject.put("linkId", serviceId);
            // goodsList is always sent as an empty JSON array here.
            jsonObject.put("goodsList", jsonArray);
            jsonObject.put("integral", total);
            jsonObject.put("payType", payType);
            jsonObject.put("expressType", 1);
            jsonObject.put("courierId", "");
            jsonObject.put("addrId", addrId);
            jsonObject.put("remark", "");
            jsonObject.put("recyclingType", "");
            jsonObject.put("presetTime", presetTime);
            jsonObject.put("weight", 0);
            // The timestamp, nonce, signature and app id are copied from setJsonUtil.getJson()
            // into the same body as the order fields.
            JSONObject jsonHead = setJsonUtil.getJson();
            jsonObject.put("timeStamp", jsonHead.get("timeStamp"));
            jsonObject.put("nonce", jsonHead.get("nonce"));
            jsonObject.put("sign", jsonHead.get("sign"));
            jsonObject.put("appId", jsonHead.get("appId"));
            OkGo.<OrderAddBean>post("https://api.recycling.example/api/Order/OrderAdd").upJson(jsonObject).execute(new JsonCallback<OrderAddBean>() {
                @Override
                public void onSuccess(Response<OrderAddBean> response) {
                    OrderAddBean body = response.body();
                    if (body.getCodeState() == 1) {
                        // When points cover everything, the order goes straight to the success
                        // screen and an "order_detail" broadcast is sent; otherwise the server's
                        // amount, order id and pay body are passed to PayOrderActivity.
                        if (payMoney == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "积分支付");
                            bundle.putString("payPrice", tv_price.getText().toString());
                            gotoActivity(PaySucceedActivity.class, true, bundle);
                            sendCommonBroadcast("order_detail");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("order_price", "" + body.getData().getMoney());
                            bundle.putString("order_id", "" + body.getData().getOrderId());
                            bundle.putString("order_pay_body", "" + body.getData().getPayBody());
                            gotoActivity(PayOrderActivity.class, false, bundle);
                        }

                    } else {
                        // On failure the server's own message is shown and the user stays on this
                        // screen.
                        AppToastMgr.show(activity, body.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestGetInfoConfig() {
        OkGo.<GetInfoConfigBean>post("https://api.recycling.example/api/Index/GetInfoConfig").execute(new JsonCallback<GetInfoConfigBean>() {
            @Override
            public void onSuccess(Response<GetInfoConfigBean> response) {
                GetInfoConfigBean body = response.body();
                if (body.getCodeState() == 1) {
                    // The rate must be set before initShow, which uses it for the point cap and
                    // then starts the balance request.
                    integralExchange = body.getData().getIntegralExchange();
                    initShow();
                    // The default address is requested a second time here, after the config
                    // arrives, and its callback updates the address views again.
                    requestGetUserDefaultAddress();

                }
            }
        });
    }
}
