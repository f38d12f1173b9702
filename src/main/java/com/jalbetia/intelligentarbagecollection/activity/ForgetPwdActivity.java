/*
 * Runs the forgot-password screen: the user enters a phone number, asks for an SMS code, types a
 * new password and submits all three, or dials a service number fetched from the server. initViews
 * binds the widgets, initData starts the config request and builds the code-button countdown, and
 * initEvent sends four views' clicks to onClick. onClick also handles the two buttons of the
 * call-confirmation popup, whose listeners getChildView attaches. The code-request click sets
 * isCode, which isInputValid reads, and the config response fills service_tell, which the popup
 * and the dialler read.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.encryption.MD5Utils;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.phone.AppPhoneMgr;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppValidationMgr;
import com.selvenor.util.TimeCountUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;

/**
 * 文件描述：忘记密码界面
 */

public class ForgetPwdActivity extends BaseActivity implements CommonPopupWindow.ViewInterface{
    private LinearLayout activity_forget_pwd;
    private EditText et_tell;
    private TextView tv_code;
    private EditText et_code;
    private ImageView iv_look;
    private EditText et_pwd;
    private TextView tv_sure;
    private TextView tv_call;

    /**
     * True means the next tap on iv_look reveals the password; it starts true because the field
     * starts masked.
     */
    private boolean isPwdVisType = true;

    private TimeCountUtil timeCountUtil;
    /**
     * Set once the code button has been tapped, whatever the server answered, and never cleared.
     */
    private boolean isCode;
    /**
     * Null until the config response arrives, so the popup can show an empty number if opened
     * earlier.
     */
    private String service_tell;
    private CommonPopupWindow commonPopupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.forgot_password));
        title.setTitleColor(ContextCompat.getColor(activity, R.color.c1));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activity_forget_pwd = findViewById(R.id.activity_forget_pwd);
        et_tell = findViewById(R.id.et_tell);
        tv_code = findViewById(R.id.tv_code);
        et_code = findViewById(R.id.et_code);
        iv_look = findViewById(R.id.iv_look);
        et_pwd = findViewById(R.id.et_pwd);
        tv_sure = findViewById(R.id.tv_sure);
        tv_call = findViewById(R.id.tv_call);
    }

    @Override
    protected void initData() {
        requestGetInfoConfig();
        // Countdown of 60000 ms in 1000 ms steps bound to tv_code; its finish listener re-enables
        // the button that the click disabled.
        timeCountUtil = new TimeCountUtil(60000, 1000, tv_code, getString(R.string.get_verification_code), new TimeCountUtil.setOnTimeFinishListener() {
            @Override
            public void onTimeFinishListener() {
                tv_code.setEnabled(true);
            }
        });
    }

    @Override
    protected void initEvent() {
        tv_code.setOnClickListener(this);
        iv_look.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The request goes out with whatever is in the phone field, because validation only
            // runs on submit; disabling the button until the countdown ends stops repeat requests.
            case R.id.tv_code:
                requestGetCode();
                tv_code.setEnabled(false);
                timeCountUtil.start();
                isCode = true;
                break;
            // Example: the first tap selects the icon, shows plain text and sets the flag to
            // false; the second deselects, masks again and sets it back to true.
            case R.id.iv_look:
                iv_look.setSelected(isPwdVisType);
                if (isPwdVisType) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isPwdVisType = !isPwdVisType;
                break;
            case R.id.tv_sure:
                if (isInputValid()) {
                    requestForgetPassword();
                }
                break;
            case R.id.tv_call:
                initPop();
                break;
            // tv_cancel and tv_comfirm live in the popup layout and reach this switch through the
            // listeners set in getChildView.
            case R.id.tv_cancel:
                commonPopupWindow.dismiss();
                break;
            case R.id.tv_comfirm:
                commonPopupWindow.dismiss();
                // An empty number means the config request has not answered yet, so the popup
                // closes without dialling.
                if(!TextUtils.isEmpty(service_tell)){
                    AppPhoneMgr.toCallPhoneActivity(activity,service_tell);
                }
                break;
        }
    }

    /**
     * 显示pop_Windows
     */
    public void initPop() {
        // A new popup is only built when none exists or the last one is closed, so tapping call
        // while it is open does nothing.
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(activity)
                    .setView(R.layout.pw_commen)
                    .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnclickListener(this)
                    .setBackGroundLevel(0.5f)
                    .setOutsideTouchable(true)
                    .create();

            View view = commonPopupWindow.getContentView();
            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.confirm_the_call));
            ((TextView) view.findViewById(R.id.tv_content)).setText(service_tell);
            // Anchored to the root layout and centred, with the background dimmed to level 0.5 by
            // the builder.
            commonPopupWindow.showAtLocation(activity_forget_pwd, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Checks run in order and only the first failing one shows a toast; returns true only when all
     * pass.
     */
    private boolean isInputValid() {
        if (TextUtils.isEmpty(et_tell.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_11_digit_mobile_phone_number));
        } else if (!AppValidationMgr.isPhone(et_tell.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_correct_phone_number));
        } else if (!isCode) {
            AppToastMgr.show(activity, getString(R.string.please_get_the_verification_code_first));
        } else if (TextUtils.isEmpty(et_code.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_verification_code));
        } else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_set_6_20_numbers_and_letters_or_symbols));
        } else if (!(et_pwd.getText().length() >= 6 && et_pwd.getText().length() <= 20)) {
            AppToastMgr.show(activity, getString(R.string.please_set_6_20_numbers_and_letters_or_symbols));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 内部接口,弹出框 监听类
     *
     * @param view
     * @param layoutResId
     */
    @Override
    public void getChildView(View view, int layoutResId) {
        // Called by CommonPopupWindow with the inflated layout; only pw_commen is handled, and its
        // buttons route back to onClick.
        switch (layoutResId) {
            case R.layout.pw_commen:
                view.findViewById(R.id.tv_cancel).setOnClickListener(this);
                view.findViewById(R.id.tv_comfirm).setOnClickListener(this);
                break;
        }
    }

    /**
     * 忘记密码
     */
    private void requestForgetPassword() {
        // The new password is sent as its MD5 digest, never as typed text, alongside the raw phone
        // number and SMS code.
        PostRequest<StringBean> userPostRequest = OkGo.<StringBean>post("https://api.example/api/Login/ForgetPassword")
                .params("mobile", et_tell.getText().toString())
                .params("smsCode", et_code.getText().toString())
                .params("newPassword", MD5Utils.encryptMD5(et_pwd.getText().toString()));
        userPostRequest.execute(new JsonCallback<StringBean>() {
            @Override
            public void onSuccess(Response<StringBean> response) {
                StringBean returnModel = response.body();
                AppToastMgr.show(activity, returnModel.getMessage());
                // A codeState of 1 means success and closes the screen; any other value leaves the
                // form open after showing the server's message.
                if (returnModel.getCodeState() == 1) {
                    finish();
                }
            }

            // Adds nothing to JsonCallback's own error handling.
            @Override
            public void onError(Response<StringBean> response) {
                super.onError(response);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestGetCode() {
        // Sends only the phone number; the server's reply message is toasted but does not change
        // isCode or the countdown.
        PostRequest<StringBean> userPostRequest = OkGo.<StringBean>post("https://api.example/api/Login/GetSmsCode")
                .params("mobile", et_tell.getText().toString());
        userPostRequest.execute(new JsonCallback<StringBean>() {
            @Override
            public void onSuccess(Response<StringBean> response) {
                StringBean stringBean = response.body();
                AppToastMgr.show(activity, stringBean.getMessage());
            }

            @Override
            public void onError(Response<StringBean> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Fires once from initData; there is no retry, so service_tell stays null if this fails.
     */
    private void requestGetInfoConfig() {
        OkGo.<GetInfoConfigBean>post("https://api.example/api/Index/GetInfoConfig").execute(new JsonCallback<GetInfoConfigBean>() {
            @Override
            public void onSuccess(Response<GetInfoConfigBean> response) {
                GetInfoConfigBean infoConfigBean = response.body();
                // Takes the service number from the nested data object of the response.
                service_tell = infoConfigBean.getData().getService();
            }
        });
    }
}
