package com.jalbetia.intelligentarbagecollection.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalbetia.intelligentarbagecollection.wxpayUtil.Constants;
import com.selvenor.mvp.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the pay result. A paid order is announced with the common broadcast
 * "wx_pay_success" (PayOrderActivity waits for it); the screen then closes.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        // nothing to show: the screen closes as soon as the result is handled
        return android.R.layout.simple_list_item_1;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
    }

    @Override
    protected void initData() {
        handle(getIntent());
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            sendCommonBroadcast("wx_pay_success");
        }
        finish();
    }
}
