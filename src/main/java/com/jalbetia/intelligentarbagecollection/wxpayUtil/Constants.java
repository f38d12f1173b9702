/*
 * Holds the WeChat app ID, merchant number and API key used by the pay code, and checks whether
 * WeChat can pay by building its own API handle from APP_ID.
 */
package com.jalbetia.intelligentarbagecollection.wxpayUtil;

import android.app.Activity;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class Constants {
    public static final String APP_ID ="YOUR_WECHAT_APP_ID";//应用ID

    public static final String MCH_ID ="YOUR_WECHAT_MCH_ID";//商户号

    public static final String API_KEY ="YOUR_WECHAT_API_KEY";//签名

//    IWXAPI是第三方app和微信通信的openApi接口
    public static boolean isInstallWX(Activity activity){
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, Constants.APP_ID,true);
        // Returns true only if WeChat is installed and its supported API level reaches the pay
        // minimum; an installed but older WeChat gives false.
        return iwxapi.isWXAppInstalled()&&iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }
}
