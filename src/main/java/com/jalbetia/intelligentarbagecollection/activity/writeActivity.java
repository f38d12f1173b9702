/*
 * Runs the order-confirmation screen: it loads the points exchange rate, builds the order's item
 * list from the launching Intent, fetches the default delivery address, then the shop's delivery
 * options and fees, then the user's point balance. The calls are chained, each started from the
 * previous one's success callback, and they share the price and point fields below. The user can
 * pick a delivery mode, change the address or step the applied points up and down. Submitting
 * sends a signed JSON order, then opens either a success screen (fully paid with points) or a
 * payment screen.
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
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppBigDecimal;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.FullListView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.Data;
import com.jalbetia.intelligentarbagecollection.bean.GetExpressInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.GetGoodsDetailBean;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.GetShopInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserCartBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserDefaultAddressBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderAddBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.StringUtil;
import com.jalbetia.intelligentarbagecollection.util.setJsonUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class writeActivity extends BaseActivity {
    private TextView tv_user_info;
    private TextView tv_commite;
    private ImageView iv_add;
    private ImageView iv_sub;
    private TextView tv_address;
    private TextView tv_coupon_num;
    private TextView tv_all_price;
    private TextView tv_shop_name;
    private TextView tv_pay_money;
    private LinearLayout ll_send_type, ll_goto_add, ll_select_add;
    /**
     * Delivery-mode options shown in the picker; getSendMsg appends to it, so it is cleared before
     * a reload for a new address.
     */
    private ArrayList<Data> typeList = new ArrayList();
    private TextView tv_coupon_fee;
    /**
     * Points currently applied as a deduction; kept between 0 and the smaller of available_total
     * and AllIntegral.
     */
    private int total = 0;
    private FullListView flv_item;
    private CommonAdapter commonAdapter;
    /**
     * Backing list of the item adapter; after changing it, call notifyDataSetChanged.
     */
    private List<GetUserCartBean.DataBean.ShopListBean.GoodsListBean> goodList = new ArrayList<>();
    private String shopId = "";
    private double sendPayPrice;
    /**
     * Points that would cover the delivery fee, truncated toward zero (fee 3.5 at rate 10 gives
     * 35).
     */
    private int sendIntegral;
    /**
     * Most points this order can absorb: goods points plus delivery points.
     */
    private int AllIntegral;
    /**
     * Points that cover the goods price, rounded up in initShwo.
     */
    private int integral;
    /**
     * Amount still to pay after the current point deduction.
     */
    private double AllPayPrice;
    /**
     * Goods total only, without delivery.
     */
    private double payPrice;
    /**
     * Goods plus delivery before any deduction; shown when the deduction drops back to zero.
     */
    private double mPayPrice;
    /**
     * Points per currency unit from the config request; each point is worth 1/integralExchange.
     */
    private int integralExchange;
    private OptionsPickerView optionsPickerView;
    /**
     * Delivery mode sent with the order: 1 same-city express, 2 pick-up at the shop, 3 runner.
     */
    private int expressType = 1;
    /**
     * Only the runner option fills this from the express info; the other modes reset it to empty.
     */
    private String stationId = "";
    private TextView tv_available_total;
    /**
     * The user's point balance from the user-info request.
     */
    private int available_total;
    /**
     * Shop contact details; shown in the address row when pick-up is chosen.
     */
    private String shopName = "";
    private String shopTel = "";
    private String shopAddr = "";
    private GetExpressInfoBean.DataBean sendPrice;
    private LinearLayout ll_add_address;
    /**
     * Contact and address of the chosen delivery address, restored when switching back from
     * pick-up.
     */
    private String peoName = "";
    private String peoTel = "";
    private String peoAddr = "";
    private TextView tv_send_fee;
    private double expressFee;
    private GetUserCartBean.DataBean.ShopListBean shopListBean;
    private String sendId = "";
    /**
     * Address id sent with the order; emptied for pick-up, while peoAddrId keeps the chosen one.
     */
    private String addrId;
    private String peoAddrId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write;
    }

    /**
     * Binds the views, wires the back button to finish, and attaches an adapter that renders
     * goodList.
     */
    @Override
    protected void initViews( Bundle savedInstanceState) {
        tv_user_info = findViewById(R.id.tv_user_info);
        tv_commite = findViewById(R.id.tv_commite);
        tv_address = findViewById(R.id.tv_address);
        tv_coupon_num = findViewById(R.id.tv_coupon_num);
        tv_all_price = findViewById(R.id.tv_all_price);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_pay_money = findViewById(R.id.tv_pay_money);
        ll_send_type = findViewById(R.id.ll_send_type);
        ll_goto_add = findViewById(R.id.ll_goto_add);
        ll_select_add = findViewById(R.id.ll_select_add);
        tv_available_total = findViewById(R.id.tv_available_total);
        tv_send_fee = findViewById(R.id.tv_send_fee);
        ll_add_address = findViewById(R.id.ll_add_address);
        iv_sub = findViewById(R.id.iv_sub);
        tv_coupon_fee = findViewById(R.id.tv_coupon_fee);
        iv_add = findViewById(R.id.iv_add);
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.fill_in_the_order));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flv_item = findViewById(R.id.flv_item);
        // Each row shows the item image, name, spec, "¥" plus unit price and "x" plus the count.
        commonAdapter = new CommonAdapter<GetUserCartBean.DataBean.ShopListBean.GoodsListBean>(activity, R.layout.adapter_flv_order_item, goodList) {
            @Override
            protected void convert( ViewHolder viewHolder,  GetUserCartBean.DataBean.ShopListBean.GoodsListBean item, int position) {
                ImageView iv_left = viewHolder.getView(R.id.iv_left);
                GlideUtil.setImg(activity, item.getImagePath(), iv_left);
                viewHolder.setText(R.id.tv_title, item.getName());
                viewHolder.setText(R.id.tv_attr, item.getGoodsSpec());
                viewHolder.setText(R.id._tv_price, "¥" + item.getSalePrice());
                viewHolder.setText(R.id.tv_num, "x" + item.getCount());
            }
        };
        flv_item.setAdapter(commonAdapter);

    }



    /**
     * Only starts the config request; every later load runs from its callbacks.
     */
    @Override
    protected void initData() {
        requestGetInfoConfig();
    }

    /**
     * Fills goodList and the goods price from the Intent; needs integralExchange, so it runs only
     * after the config request succeeds.
     */
    private void initShwo() {
        // 1 means the screen was opened from a cart shop group; any other value means a single
        // goods detail.
        int where = getIntent().getIntExtra("is_shop_item", 0);
        if (where == 1) {
            double price = 0.0;
            shopListBean = (GetUserCartBean.DataBean.ShopListBean) getIntent().getSerializableExtra("shop_item");
            // Only items marked selected in the cart are ordered; the total sums count times unit
            // price, e.g. 2 x 3.50 + 1 x 5.00 = 12.00.
            for (int i = 0; i < shopListBean.getGoodsList().size(); i++) {
                if (shopListBean.getGoodsList().get(i).isSelect()) {
                    GetUserCartBean.DataBean.ShopListBean.GoodsListBean dataListBean = new GetUserCartBean.DataBean.ShopListBean.GoodsListBean();
                    goodList.add(shopListBean.getGoodsList().get(i));
                    double pricePrise = shopListBean.getGoodsList().get(i).getSalePrice();
                    price = price + shopListBean.getGoodsList().get(i).getCount() * pricePrise;
                }
            }
            // Rounded to two decimals before it becomes the payable base and the point basis.
            double p = StringUtil.formatTwo(price);
            shopId = shopListBean.getShopId();
            commonAdapter.notifyDataSetChanged();
            tv_shop_name.setText(shopListBean.getShopName());
            tv_coupon_num.setText("¥" + p);

            // Cast plus the check below rounds up: rate 10 and price 12.35 give 123.5, cast to
            // 123, then 124.
            integral = (int) (integralExchange * p);

            if (integralExchange * p > integral) {
                integral = integral + 1;
            }
            // payPrice stays the goods-only base; mPayPrice is replaced with goods plus delivery
            // once the fee is known.
            payPrice = p;
            mPayPrice = p;
            shopName = shopListBean.getShopName();
            shopTel = shopListBean.getTelephone();
            shopAddr = shopListBean.getAddress();
        } else {
            GetGoodsDetailBean.DataBean goodsDetai = (GetGoodsDetailBean.DataBean) getIntent().getSerializableExtra("goodsDetai");
            GetShopInfoBean.DataBean shopInfo = (GetShopInfoBean.DataBean) getIntent().getSerializableExtra("shopInfo");
            // A single purchase is always one unit, with an empty cart id since it did not come
            // from the cart.
            GetUserCartBean.DataBean.ShopListBean.GoodsListBean dataListBean = new GetUserCartBean.DataBean.ShopListBean.GoodsListBean();
            dataListBean.setCount(1);
            dataListBean.setImagePath(goodsDetai.getImagePath());
            dataListBean.setGoodsSpec(goodsDetai.getGoodsSpec());
            dataListBean.setName(goodsDetai.getName());
            dataListBean.setSalePrice(goodsDetai.getSalePrice());
            dataListBean.setGoodsId(goodsDetai.getGoodsId());
            dataListBean.setWaterId("");
            goodList.add(dataListBean);

            shopId = goodsDetai.getShopId();
            tv_shop_name.setText(goodsDetai.getShopName());
            tv_coupon_num.setText("¥" + goodsDetai.getSalePrice());
            commonAdapter.notifyDataSetChanged();
            // Same round-up as the cart branch, on the single item's price.
            integral = (int) (goodsDetai.getSalePrice() * integralExchange);

            if (goodsDetai.getSalePrice() * integralExchange > integral) {
                integral = integral + 1;
            }

            payPrice = goodsDetai.getSalePrice();
            mPayPrice = goodsDetai.getSalePrice();
            if (shopInfo != null) { // absent when the goods were not opened from their shop's page
                shopName = shopInfo.getName();
                shopTel = shopInfo.getTelephone();
                shopAddr = shopInfo.getAddress();
            }

        }
        // Refreshes the list once more after either branch.
        commonAdapter.notifyDataSetChanged();
    }

    /**
     * The delivery-mode row is not wired here; getSendMsg adds its listener only when more than
     * one mode exists.
     */
    @Override
    protected void initEvent() {
        ll_goto_add.setOnClickListener(this);
        tv_commite.setOnClickListener(this);
        iv_sub.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    /**
     * Point stepping changes AllPayPrice by one point's value, 1/integralExchange per tap; at rate
     * 100 each tap moves the price by 0.01.
     */
    @Override
    public void onClick( View v) {
        switch (v.getId()) {
            case R.id.iv_sub:
                //让可以用的积分最少为0
                if (total == 0) {
                    AppToastMgr.show(activity,getString(R.string.points_deduction_cannot_be_less_than_zero));
                } else { //取消了一个积分抵扣，就要在实际支付价格上加上1/integralExchange

                    // Dropping to zero points shows mPayPrice directly, so the screen shows the
                    // undiscounted amount rather than the accumulated sum.
                    if (total == 1) {
                        total--;
                        tv_coupon_fee.setText("" + total);
                        AllPayPrice = AppBigDecimal.add(AllPayPrice, 1.0 / integralExchange);
                        tv_pay_money.setText("" + mPayPrice);
                    } else {
                        total--;
                        tv_coupon_fee.setText("" + total);
                        AllPayPrice = AppBigDecimal.add(AllPayPrice, 1.0 / integralExchange);
                        tv_pay_money.setText("" + AllPayPrice);
                    }
                }
                break;

            case R.id.iv_add:
                // The user's balance is checked first, then the order's own limit AllIntegral.
                if (total == available_total) {
                    AppToastMgr.show(activity,getString(R.string.you_cant_continue_to_increase_of_the_current_integral, "" + available_total));
                } else {
                    if (AllIntegral == total) {
                        AppToastMgr.show(activity,getString(R.string.points_deduction_cant_score_more_than_items));
                    } else {
                        // Reaching AllIntegral means the whole amount is covered, so "0.0" is
                        // shown instead of the computed remainder.
                        if (total == AllIntegral - 1) {
                            total++;
                            tv_coupon_fee.setText("" + total);
                            AllPayPrice = AppBigDecimal.substract(AllPayPrice, 1.0 / integralExchange);
                            tv_pay_money.setText("0.0");
                        } else {
                            total++;
                            tv_coupon_fee.setText("" + total);
                            AllPayPrice = AppBigDecimal.substract(AllPayPrice, 1.0 / integralExchange);
                            tv_pay_money.setText("" + AllPayPrice);
                        }
                    }
                }
                break;
            // Request code 1; the picked address comes back through onActivityResult.
            case R.id.ll_goto_add:
                gotoActivity(AddressManageActivity.class, new Bundle(), 1);
                break;
            case R.id.tv_commite:
                addOrder();
                break;
            // Only reachable once getSendMsg has registered this listener.
            case R.id.ll_send_type:
                initPick(typeList);
                break;

        }
    }

    /**
     * Loads the user's point balance and then applies the default deduction; the last step of the
     * loading chain, started by getSendMsg.
     */
    private void requstGetUserInfo() {
        OkGo.<GetUserInfoBean>post("https://api.shop.example/api/User/GetUserInfo").params("id", (String) AppSharePreferenceMgr.get(activity, "user_id", "")).execute(new JsonCallback<GetUserInfoBean>() {
            @Override
            public void onSuccess(Response<GetUserInfoBean> response) {
                hideProgress();
                GetUserInfoBean body = response.body();
                // On any other code state the balance stays 0 and no deduction is applied.
                if (body.getCodeState() == 1) {
                    available_total = body.getData().getPoint();
                    tv_available_total.setText(getString(R.string.available_60_points, "" + available_total));
                    setJiFen();
                }
            }

        });
    }

    /**
     * Loads the default address and then always calls getSendMsg, so delivery options load with or
     * without an address.
     */
    private void requestGetUserDefaultAddress() {
        OkGo.<GetUserDefaultAddressBean>post("https://api.shop.example/api/User/GetUserDefaultAddress").params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", "")).params("token", (String) AppSharePreferenceMgr.get(activity, "token", "")).execute(new JsonCallback<GetUserDefaultAddressBean>() {

            @Override
            public void onSuccess(Response<GetUserDefaultAddressBean> response) {
                GetUserDefaultAddressBean body = response.body();
                // Code state 1 means a default address exists; its id becomes both the sent and
                // the remembered address id.
                if (body.getCodeState() == 1) {
                    ll_select_add.setVisibility(View.VISIBLE);
                    ll_add_address.setVisibility(View.GONE);
                    tv_user_info.setText(body.getData().getContacts() + " " + body.getData().getTell());
                    tv_address.setText(body.getData().getAreaName() + body.getData().getAddress() + body.getData().getDetail());
                    peoAddrId = body.getData().getAddrId();
                    addrId = peoAddrId;
                    peoName = body.getData().getContacts();
                    peoTel = body.getData().getTell();
                    peoAddr = body.getData().getAddress();
                    getSendMsg(body.getData().getLongitude(), body.getData().getLatitude());
                } else {
                    // Without an address, the add-address row is shown and delivery options are
                    // requested with zero coordinates.
                    ll_select_add.setVisibility(View.GONE);
                    ll_add_address.setVisibility(View.VISIBLE);
                    getSendMsg("0","0");
                }
            }
        });
    }

    /**
     * Applies the largest possible deduction and resets total; AllPayPrice must hold the
     * undiscounted amount before the call, as getSendMsg and the picker set it.
     */
    private void setJiFen() {
        // Balance exceeds what the order needs: all AllIntegral points apply and nothing is left
        // to pay.
        if (AllIntegral < available_total) {
            total = AllIntegral;
            tv_coupon_fee.setText("" + total);
            AllPayPrice = 0.00;
            tv_pay_money.setText("0.0");
        } else {
            total = available_total;
            tv_coupon_fee.setText("" + total);
            AllPayPrice = StringUtil.formatTwo(AppBigDecimal.substract(AllPayPrice, total * (1.0 / integralExchange)));
            tv_pay_money.setText("" + AllPayPrice);
        }
    }

    /**
     * Fetches delivery options and fees for the given coordinates and shop, sets the default mode
     * and prices, then chains to the point-balance request.
     */
    private void getSendMsg(String longitude, String latitude) {
        OkGo.<GetExpressInfoBean>post("https://api.shop.example/api/Order/GetExpressInfo").params("cityId", (String) AppSharePreferenceMgr.get(activity, "city_id", "0")).params("longitude", longitude).params("latitude", latitude).params("shopId", shopId).execute(new JsonCallback<GetExpressInfoBean>() {
            @Override
            public void onSuccess(Response<GetExpressInfoBean> response) {
                GetExpressInfoBean body = response.body();
                if (body.getCodeState() == 1) {
                    sendPrice = body.getData();
                    // Pick-up is always offered and is the first picker entry.
                    List<String> send = new ArrayList<>();
                    send.add("到店自取");
                    stationId = "";
                    // When same-city express is offered it becomes the default mode, and its fee
                    // is added to the payable amount and the point limit.
                    if (body.getData().getCourierState() == 1) {
                        send.add("同城快递");
                        tv_all_price.setText("同城快递");
                        expressType = 1;
                        sendIntegral = (int) (sendPrice.getExpressFee() * integralExchange);
                        tv_send_fee.setText("¥" + sendPrice.getExpressFee());
                        expressFee = sendPrice.getExpressFee();
                        AllIntegral = sendIntegral + integral;

                        AllPayPrice = payPrice + expressFee;
                        mPayPrice = payPrice + expressFee;
                    } else {
                        sendIntegral = 0;
                        expressFee = 0.0;
                        AllIntegral = integral;
                        AllPayPrice = payPrice;
                        mPayPrice = payPrice;
                        tv_all_price.setText("到店自取");
                        expressType = 2;
                    }
                    // The runner option is only listed, never the default; its fee applies once
                    // chosen in the picker.
                    if (body.getData().getExpressState() == 1) {
                        send.add("跑腿师傅");
                    }
                    for (int i = 0; i < send.size(); i++) {
                        Data data = new Data();
                        data.setName(send.get(i));
                        typeList.add(data);
                    }
                    // With only pick-up available there is nothing to choose, so the row stays
                    // inert.
                    if (send.size() > 1) {
                        ll_send_type.setOnClickListener(writeActivity.this);
                    }

                    // The balance is fetched after prices are set, so setJiFen works on the final
                    // amount.
                    requstGetUserInfo();

                } else {
                    AppToastMgr.show(activity,body.getMessage());
                }
            }
        });
    }

    /**
     * Validates the address, builds the signed order JSON from goodList and the current
     * selections, and posts it; the next screen depends on the amount left to pay.
     */
    private void addOrder() {
        JSONArray jsonArray;
        JSONObject arryObject;
        List<GetUserCartBean.DataBean.ShopListBean.GoodsListBean> list = new ArrayList<>();
        // The amount comes from the displayed text, so tv_pay_money must always hold a plain
        // number.
        final double payMoney = Double.parseDouble(tv_pay_money.getText().toString());
        final int payType;
        // A zero amount is sent as pay type 3 (paid by points); anything else as 0.
        if (payMoney != 0) {
            payType = 0;
        } else {
            payType = 3;
        }
        if (TextUtils.isEmpty(addrId) && expressType != 2) { // pick-up at the shop (2) needs no address
            AppToastMgr.show(activity,"请先添加地址");
        } else {
            try {
                JSONObject jsonObject=new JSONObject();
                jsonArray = new JSONArray();
                // Each item becomes an entry with cart id, goods id and count; single purchases
                // send an empty cart id.
                for (int i = 0; i < goodList.size(); i++) {
                    arryObject = new JSONObject();
                    arryObject.put("cartId",goodList.get(i).getWaterId());
                    arryObject.put("goodsId",goodList.get(i).getGoodsId());
                    arryObject.put("count",goodList.get(i).getCount());
                    jsonArray.put(arryObject);
                }

                jsonObject.put("userId",(String) AppSharePreferenceMgr.get(activity, "user_id", ""));
                jsonObject.put("token",(String) AppSharePreferenceMgr.get(activity, "token", ""));

                jsonObject.put("shopId", shopId);
                jsonObject.put("orderType", 1);
                jsonObject.put("linkId", "");

                jsonObject.put("goodsList",jsonArray);

                // The applied points are sent as a string.
                jsonObject.put("integral", ""+total);
                jsonObject.put("payType", payType);
                jsonObject.put("expressType", expressType);
                jsonObject.put("expressFee", expressFee);
                jsonObject.put("courierId", sendId);
                jsonObject.put("stationId", stationId);
                jsonObject.put("addrId", addrId);
                jsonObject.put("remark", "");
                jsonObject.put("recyclingType", 0);
                jsonObject.put("presetTime", "");
                jsonObject.put("weight", 0);
                // The timestamp, nonce, sign and appId come from setJsonUtil and are copied into
                // the body.
                JSONObject jsonHead= setJsonUtil.getJson();
                jsonObject.put("timeStamp",jsonHead.get("timeStamp"));
                jsonObject.put("nonce",jsonHead.get("nonce"));
                jsonObject.put("sign",jsonHead.get("sign"));
                jsonObject.put("appId",jsonHead.get("appId"));
                // The body is posted as raw JSON rather than form parameters.
                OkGo.<OrderAddBean>post("https://api.shop.example/api/Order/OrderAdd").upJson(jsonObject).execute(new JsonCallback<OrderAddBean>() {
                    @Override
                    public void onSuccess(Response<OrderAddBean> response) {
                        OrderAddBean body = response.body();
                        if (body.getCodeState() == 1) {
                            // Fully point-paid orders go to the success screen and close this one;
                            // others open the payment screen with the server's total, order id and
                            // pay body, and keep this screen open.
                            if (payMoney == 0) {
                                Bundle b = new Bundle();
                                b.putString("type", "积分支付");
                                b.putString("payPrice", "" + tv_pay_money.getText().toString());
                                gotoActivity(PaySucceedActivity.class, true, b);
                                sendCommonBroadcast("order_detail");
                            } else {
                                Bundle b1 = new Bundle();
                                b1.putString("order_price", "" + body.getData().getTotal());
                                b1.putString("order_id", "" + body.getData().getOrderId());
                                b1.putString("order_pay_body", "" + body.getData().getPayBody());
                                gotoActivity(PayOrderActivity.class, false, b1);
                                sendCommonBroadcast("order_detail");
                            }
                        } else {
                            AppToastMgr.show(activity,body.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                // A JSON build failure is only logged; no request is sent and the user is not
                // told.
                e.printStackTrace();
            }
        }


    }

    /**
     * Shows a picker over the delivery modes; a selection updates the mode, fee, delivery points,
     * station and address shown, then recomputes prices and resets the deduction.
     */
    private void initPick( final ArrayList<Data> pickList) {
        optionsPickerView = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Guards the index lookup when no options have loaded.
                if (pickList.isEmpty()) {
                    return;
                }
                String tx = pickList.get(options1).getName();
                tv_all_price.setText(tx);
                // Same-city and runner both restore the remembered delivery address; they differ
                // in fee source and station id.
                if (tx.equals("同城快递")) {
                    expressType = 1;
                    tv_send_fee.setText("¥" + sendPrice.getExpressFee());
                    expressFee = sendPrice.getExpressFee();    sendIntegral = (int) (sendPrice.getExpressFee() * integralExchange);
                    stationId = "";
                    addrId = peoAddrId;
                    tv_user_info.setText(peoName + " " + peoTel);
                    tv_address.setText("" + peoAddr);
                } else if (tx.equals("跑腿师傅")) {
                    expressType = 3;
                    tv_send_fee.setText("¥" + sendPrice.getCourierFee());
                    expressFee = sendPrice.getCourierFee();
                    stationId = sendPrice.getStationId();
                    sendIntegral = (int) (sendPrice.getCourierFee() * integralExchange);
                    addrId = peoAddrId;
                    tv_user_info.setText(peoName + " " + peoTel);
                    tv_address.setText("" + peoAddr);
                } else if (tx.equals("到店自取")) {
                    expressType = 2;
                    tv_send_fee.setText("¥0.0");
                    sendIntegral = 0;
                    expressFee = 0.0;
                    stationId = "";
                    addrId = "";
                    tv_user_info.setText(shopName + " " + shopTel);
                    tv_address.setText("" + shopAddr);
                }
                // Rebuilt from payPrice so fees from an earlier choice do not accumulate; setJiFen
                // then reapplies the largest deduction.
                AllIntegral = sendIntegral + integral;
                AllPayPrice = payPrice + expressFee;
                mPayPrice = payPrice + expressFee;
                setJiFen();
            }
        }).setLayoutRes(R.layout.pick_comment, new CustomListener() {
            @Override
            public void customLayout( View v) {
                v.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {
                        optionsPickerView.dismiss();
                    }
                });
                // returnData passes the current selection to the listener above; cancel just
                // dismisses.
                v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v) {
                        optionsPickerView.returnData();
                        optionsPickerView.dismiss();
                    }
                });
            }
        }).build();
        // The picker shows pickList, which is typeList itself, so a reload changes what the next
        // picker shows.
        optionsPickerView.setPicker(pickList);//添加数据
        optionsPickerView.show();
    }

    /**
     * Any result carrying data is read as a picked address: it updates the shown address, clears
     * the options and reloads delivery info and points for the new location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            ll_select_add.setVisibility(View.VISIBLE);
            ll_add_address.setVisibility(View.GONE);
            GetUserAddressListBean.DataBean dataBean = (GetUserAddressListBean.DataBean) data.getSerializableExtra("address_all");
            tv_user_info.setText(dataBean.getContacts() + "  " + dataBean.getTell());
            tv_address.setText(dataBean.getAreaName() + dataBean.getAddress() + dataBean.getDetail());
            // The id comes from a separate extra, not from the address object.
            peoAddrId = data.getStringExtra("address_id");
            addrId = peoAddrId;
            // Cleared first because getSendMsg appends to typeList.
            typeList.clear();
            getSendMsg(dataBean.getLongitude(),dataBean.getLatitude());
            peoName = dataBean.getContacts();
            peoTel = dataBean.getTell();
            peoAddr = dataBean.getAddress();

        }
    }

    /**
     * Closes this screen when the "pay_succees" broadcast arrives.
     */
    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        if ("pay_succees".equals(identifyCode)) {
            finish();
        }
    }

    /**
     * Entry point of the loading chain: the exchange rate must be set before initShwo computes
     * point values.
     */
    private void requestGetInfoConfig() {
        OkGo.<GetInfoConfigBean>post("https://api.shop.example/api/Index/GetInfoConfig").execute(new JsonCallback<GetInfoConfigBean>() {
            @Override
            public void onSuccess(Response<GetInfoConfigBean> response) {
                GetInfoConfigBean body = response.body();
                // On any other code state nothing further loads, leaving the list and prices
                // empty.
                if(body.getCodeState()==1){
                    integralExchange = body.getData().getIntegralExchange();
                    initShwo();
                    requestGetUserDefaultAddress();
                }
            }
        });
    }

    /**
     * Holds the same three fields (cartId, goodsId, count) as each goodsList entry that addOrder
     * builds.
     */
    public class goodsListBean {
        private String cartId;
        private String goodsId;
        private int count;

        public String getCartId() {
            return cartId;
        }

        public void setCartId( String cartId) {
            this.cartId = cartId;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId( String goodsId) {
            this.goodsId = goodsId;
        }

        public int getCount() {
            return count;
        }

        public void setCount( int count) {
            this.count = count;
        }
    }
}
