/*
 * Turns a JSON prepay order into a WeChat pay request and sends it through the WeChat SDK. The
 * constructor creates the API handle and registers APP_ID with WeChat, so pay works only on an
 * instance built this way. pay checks the installed WeChat's supported API level, parses the JSON
 * with Gson into a WxPayBean, and hands it to sendPayReq. sendPayReq copies the order fields into
 * a PayReq and sends it.
 */
package com.jalbetia.intelligentarbagecollection.wxpayUtil;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayUtils {
    Activity activity;
    private IWXAPI api;
    String TAG = "WxPayUtils";

    /**
     * @param activity 当前的activity
     */
    public WxPayUtils(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);

        // 将该app注册到微信
        api.registerApp(Constants.APP_ID);
    }

    public void pay(String wxPayInfo) {
        // 570425345：微信支持支付的最低SDK版本
        boolean openApI = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;//判断是否有微信
        if (openApI) {
            //生成预支付订单后，开始调用微信支付
            Gson gson = new Gson();
            WxPayBean wxPayBean = gson.fromJson(wxPayInfo,WxPayBean.class);
            sendPayReq(wxPayBean);
        }else{
            // When the level check fails, no JSON is parsed and no request is sent; the user only
            // sees a short toast.
            Toast.makeText(activity,"请升级或安装微信",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 调用微信开始支付
     */
    private void sendPayReq(WxPayBean wxPayBean) {
        PayReq req = new PayReq();
        req.appId = wxPayBean.getAppid();
        req.partnerId = wxPayBean.getPartnerid();
        req.prepayId = wxPayBean.getPrepayid();
        req.nonceStr = wxPayBean.getNoncestr();
        req.timeStamp = wxPayBean.getTimestamp();
        req.packageValue = wxPayBean.getPackageX();
        req.sign = wxPayBean.getSign();
        api.sendReq(req);
    }
}
