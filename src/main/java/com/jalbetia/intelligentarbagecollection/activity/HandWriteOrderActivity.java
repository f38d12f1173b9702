/*
 * Shows the confirmation screen for exchanging a second-hand item, lets the user spend points
 * against its price, and submits the order. The item comes in the launching intent and sets the
 * starting cash price. Two requests run from initData: the default address fills addrId and the
 * address views, and the points-ratio response triggers the user-info request. That user-info
 * response presets how many points to deduct. The plus and minus buttons then adjust the shared
 * total and payPrice fields, and commit sends an order carrying total and addrId. A zero remaining
 * price leads to the success page; otherwise the payment page opens.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.log.AppLogMessageMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppBigDecimal;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.GetSecondHandGoodsBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserDefaultAddressBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderAddBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;

/**
 * 类描述：二手物品置换下单成功之前确认的页面
 */
public class HandWriteOrderActivity extends BaseActivity {
    private LinearLayout ll_address;
    private TextView tv_address;
    private TextView tv_user_info;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_total;
    private TextView tv_shop_address;
    private ImageView iv_sub;
    private TextView tv_available_total;
    private TextView tv_coupon_fee;
    private ImageView iv_add;
    private TextView tv_price;
    private TextView tv_commit;
    /**
     * Address the order is sent with; set by the default-address response or the address picker
     * result, and commit refuses to submit while it is null or empty.
     */
    private String addrId;
    /**
     * Points currently applied as a deduction; the buttons keep it between 0 and the smaller of
     * available_total and the item's integral, and it is posted as the order's "integral"
     * parameter.
     */
    private int total = 0;
    private GetSecondHandGoodsBean.DataBean dataBean;
    /**
     * User's remaining points from the user-info request; stays 0 until that response succeeds.
     */
    private int available_total;
    /**
     * Points worth one unit of price, so each point changes payPrice by 1/integralExchange; for
     * example a ratio of 10 makes each point worth 0.1.
     */
    private int integralExchange;
    /**
     * Remaining cash amount: the item price minus total/integralExchange, kept up to date on every
     * change to total.
     */
    private double payPrice;
    /**
     * Request code passed when opening the address manager; onActivityResult does not check it.
     */
    private final int CITY=123;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_write_order;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.replacement_confirmed));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_address = findViewById(R.id.ll_address);
        tv_user_info = findViewById(R.id.tv_user_info);
        tv_address = findViewById(R.id.tv_address);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_total = findViewById(R.id.tv_total);
        tv_shop_address = findViewById(R.id.tv_shop_address);
        tv_available_total = findViewById(R.id.tv_available_total);
        iv_sub = findViewById(R.id.iv_sub);
        tv_coupon_fee = findViewById(R.id.tv_coupon_fee);
        iv_add = findViewById(R.id.iv_add);
        tv_price = findViewById(R.id.tv_price);
        tv_commit = findViewById(R.id.tv_commit);
    }

    @Override
    protected void initData() {
        // These calls are asynchronous; requstGetUserInfo runs only from the config callback, so
        // the preset deduction is computed after integralExchange is known, and it also reads
        // payPrice set from the item price below.
        requestGetUserDefaultAddress();
        requestGetInfoConfig();
        // The previous screen must supply the item as a Serializable under "second_hand_goods";
        // every later step dereferences it.
        dataBean = (GetSecondHandGoodsBean.DataBean) getIntent().getExtras().getSerializable("second_hand_goods");

        // Only the first image is shown, and an empty image list leaves iv_head unset.
        if (dataBean.getImageList().size() > 0) {
            GlideUtil.setImg(activity, dataBean.getImageList().get(0), iv_head);
        }
        tv_name.setText("" + dataBean.getName());
        tv_total.setText(dataBean.getIntegral() + "积分");

        tv_shop_address.setText("" + dataBean.getAddress());
        iv_add.setOnClickListener(this);
        payPrice = dataBean.getPrice();
        tv_price.setText(getString(R.string.still_need_to_pay, payPrice + ""));
    }

    @Override
    protected void initEvent() {
        ll_address.setOnClickListener(this);
        iv_sub.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                gotoActivity(AddressManageActivity.class, new Bundle(),CITY);
                break;
            case R.id.iv_sub:
                // Total cannot go below zero, so payPrice can never rise above the item price
                // through this button.
                if (total == 0) {
                    AppToastMgr.show(activity, getString(R.string.points_deduction_cannot_be_less_than_zero));
                } else {
                    total--;
                    tv_coupon_fee.setText("" + total);
                    // Removing one point gives back its value; with a ratio of 10 and payPrice
                    // 2.0, one press gives 2.1 and total drops by one.
                    payPrice = AppBigDecimal.add(payPrice, (1 / (double) integralExchange));
                    AppLogMessageMgr.e("integralExchange", "" + (double) 1 / (double) integralExchange);
                    tv_price.setText(getString(R.string.still_need_to_pay, payPrice + ""));
                }
                break;
            case R.id.iv_add:
                // The user's available points are checked before the item's own integral cap, so
                // the first limit reached decides which toast appears.
                if (total == available_total) {
                    AppToastMgr.show(activity, getString(R.string.you_cant_continue_to_increase_of_the_current_integral, available_total + ""));
                } else {
                    if (dataBean.getIntegral() == total) {
                        AppToastMgr.show(activity, getString(R.string.points_deduction_cant_score_more_than_items));
                    } else {
                        total++;
                        tv_coupon_fee.setText("" + total);
                        // Adding one point with a ratio of 10 turns payPrice 2.1 into 2.0.
                        payPrice = AppBigDecimal.substract(payPrice, 1 / (double) integralExchange);
                        AppLogMessageMgr.e("integralExchange", "" + (double) 1 / (double) integralExchange);
                        tv_price.setText(getString(R.string.still_need_to_pay, payPrice + ""));
                    }
                }

                break;
            case R.id.tv_commit:
                // An order cannot be placed until an address id exists, either from the
                // default-address response or from the picker.
                if(!TextUtils.isEmpty(addrId)){
                    addOrder();
                }else{
                    AppToastMgr.show(activity,"请先添加地址");
                }
                break;
        }
    }
    // 获取当前用户默认地址请求
    private void requestGetUserDefaultAddress() {
        OkGo.<GetUserDefaultAddressBean>post("https://api.recycling-app.example/api/User/GetUserDefaultAddress").params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", "")).params("token", (String) AppSharePreferenceMgr.get(activity, "token", "")).execute(new JsonCallback<GetUserDefaultAddressBean>() {
            @Override
            public void onSuccess(Response<GetUserDefaultAddressBean> response) {
                GetUserDefaultAddressBean body = response.body();
                // On any codeState other than 1 nothing is shown and addrId stays unset, so commit
                // will ask for an address.
                if (body.getCodeState() == 1) {

                    // Name and phone come from stored preferences, not from the address response.
                    tv_user_info.setText((String) AppSharePreferenceMgr.get(activity, "user_name", "  ") + (String) AppSharePreferenceMgr.get(activity, "user_tell", ""));
                    addrId = body.getData().getAddrId();
                    tv_address.setText(body.getData().getAreaName() + body.getData().getAddress() + body.getData().getDetail());
                }
            }
        });
    }
    //下单
    private void addOrder() {
        // Submits order type "3", linking the item id, the applied points and the address, with
        // empty strings for fields this flow does not use.
        OkGo.<OrderAddBean>post("https://api.recycling-app.example/api/Order/OrderAdd")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("shopId", "")
                .params("orderType", "3")
                .params("linkId", dataBean.getGoodsId())
                .params("integral", total + "")
                .params("courierId", "")
                .params("addrId", addrId)
                .params("remark", "")
                .params("recyclingType", "")
                .params("presetTime", "")
                .params("goodsList", "")
                .execute(new JsonCallback<OrderAddBean>() {
                    @Override
                    public void onSuccess(Response<OrderAddBean> response) {

                        OrderAddBean body = response.body();
                        // The server message is shown whether or not the order succeeded.
                        AppToastMgr.show(activity, body.getMessage());
                        if (body.getCodeState() == 1) {
                            // The success page opens only when the points cover the whole price
                            // exactly. It also broadcasts "order_detail", which
                            // onCommonBroadcastReceive uses to close this screen.
                            if(payPrice==0){
                                //跳转到支付成功界面
                                Bundle bundle = new Bundle();
                                bundle.putString("type","积分支付");
                                bundle.putString("payPrice",payPrice+"");
                                gotoActivity(PaySucceedActivity.class, true, bundle);
                                sendCommonBroadcast("order_detail");
                            }else{
                                //提交订单成功跳转到支付页面
                                Bundle bundle = new Bundle();
                                // The payment page gets the server's order total and pay body, not
                                // the locally computed payPrice.
                                bundle.putString("order_price", body.getData().getTotal() + "");
                                bundle.putString("order_id", body.getData().getOrderId() + "");
                                bundle.putString("order_pay_body", body.getData().getPayBody() + "");

                                gotoActivity(PayOrderActivity.class, false, bundle);
                            }
                        }
                    }
                });
    }
    //获取用户信息（包括剩余可用的积分数）
    private void requstGetUserInfo() {
        OkGo.<GetUserInfoBean>post("https://api.recycling-app.example/api/User/GetUserInfo").params("id", (String) AppSharePreferenceMgr.get(activity, "user_id", "")).execute(new JsonCallback<GetUserInfoBean>() {
            @Override
            public void onSuccess(Response<GetUserInfoBean> response) {
                hideProgress();
                GetUserInfoBean body = response.body();

                if (body.getCodeState() == 1) {
                    available_total = body.getData().getPoint();
                    tv_available_total.setText(getString(R.string.available_60_points, available_total + ""));
                    // Example with a ratio of 10 and payPrice 5.0: with 100 points available, 50 <
                    // 100, so total becomes 50 and payPrice becomes 0. With 30 points available,
                    // the else branch uses all 30, leaving 2.0. The cast truncates any fractional
                    // number of points.
                    if ((payPrice * integralExchange < available_total)) {
                        total = (int) (payPrice * integralExchange);
                        tv_coupon_fee.setText("" + total);
                        payPrice = AppBigDecimal.substract(payPrice, total * (1 / (double) integralExchange));
                        tv_price.setText(getString(R.string.still_need_to_pay, payPrice + ""));
                    } else {
                        total = available_total;
                        tv_coupon_fee.setText("" + total);
                        payPrice=AppBigDecimal.substract(payPrice,total*(1/(double)integralExchange));
                        tv_price.setText(getString(R.string.still_need_to_pay, payPrice + ""));
                    }
                }
            }
        });
    }

    //获取兑积分比例
    private void requestGetInfoConfig() {
        OkGo.<GetInfoConfigBean>post("https://api.recycling-app.example/api/Index/GetInfoConfig").execute(new JsonCallback<GetInfoConfigBean>() {
            @Override
            public void onSuccess(Response<GetInfoConfigBean> response) {
                GetInfoConfigBean body = response.body();
                if (body.getCodeState() == 1) {
                    // The ratio must be stored before requstGetUserInfo runs, because that
                    // callback divides by it.
                    integralExchange = body.getData().getIntegralExchange();
                    requstGetUserInfo();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result replaces the address, whatever the request or result code. The
        // picker is expected to return the id, the full address bean, the name and the phone.
        if(data!=null){
            addrId = data.getStringExtra("address_id");
            GetUserAddressListBean.DataBean dataBean=(GetUserAddressListBean.DataBean) data.getSerializableExtra("address_all");
            tv_address.setText(dataBean.getAreaName()+dataBean.getAddress()+dataBean.getDetail());
            tv_user_info.setText(data.getStringExtra("address_name")+"    "+data.getStringExtra("address_tell"));
        }

    }
    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // Closes this screen after a points-only order succeeds, so returning does not land on an
        // already submitted confirmation.
        if (identifyCode.equals("order_detail")) {
            finish();
        }
    }
}
