/*
 * Runs a phone sign-up screen that works in one of two modes: it registers a new account, or, when
 * the launching intent carries any extras, binds the entered phone to the user id passed in those
 * extras. Tapping the code button disables it, starts a 60-second countdown, asks the server for
 * an SMS code and sets isCode. The submit button runs isRegisted, then posts either the register
 * or the bind request, with the password sent as an MD5 hash. A successful bind stores session
 * values, fetches the user's profile, broadcasts "login_success" and opens MainActivity.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.encryption.MD5Utils;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.AppValidationMgr;
import com.selvenor.util.TimeCountUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetUserBindMobileBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.bean.UserRegisterBean;

/**
 * 注册
 */

public class RegistedActivity extends BaseActivity {
    private TitleBar title;
    private EditText et_tell;
    private TextView tv_code;
    private EditText et_code;
    private ImageView iv_look;
    private EditText et_pwd;
    private TextView tv_registed;
    private RelativeLayout rl;
    private TextView tv;
    /**
     * Set once in initData and read on submit to choose between the bind request and the register
     * request.
     */
    private boolean isThird;
    /**
     * Read from the "third_uid" extra only in bind mode and sent as userId; it stays null in
     * register mode.
     */
    private String uid;
    /**
     * Becomes true on the first tap of the code button and is never reset, so it records that a
     * code request was sent, not that one succeeded.
     */
    private boolean isCode;
    private TimeCountUtil timeCountUtil;
    /**
     * True means the next tap on iv_look shows the password in plain text; false means the next
     * tap masks it again.
     */
    private boolean isPwdVisType = true;//密码的可视状态

    @Override
    protected int getLayoutId() {
        return R.layout.activity_registed;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        title = findViewById(R.id.title);
        title.setTitle(getString(R.string.registered));
        title.setTitleColor(ContextCompat.getColor(activity, R.color.c1));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_tell = findViewById(R.id.et_tell);
        tv_code = findViewById(R.id.tv_code);
        et_code = findViewById(R.id.et_code);
        iv_look = findViewById(R.id.iv_look);
        et_pwd = findViewById(R.id.et_pwd);
        tv_registed = findViewById(R.id.tv_registed);
        tv = findViewById(R.id.tv);
        rl = findViewById(R.id.rl);
        // Counts down 60000 ms in 1000 ms ticks on tv_code and restores the get-code label at the
        // end; the finish listener re-enables the button that onClick disabled.
        timeCountUtil = new TimeCountUtil(60000, 1000, tv_code, getString(R.string.get_verification_code), new TimeCountUtil.setOnTimeFinishListener() {
            @Override
            public void onTimeFinishListener() {
                tv_code.setEnabled(true);
            }
        });
    }

    @Override
    protected void initData() {
        // Any extras at all, not just "third_uid", switch the screen into bind mode.
        isThird = getIntent().getExtras() != null;
        if (isThird) {
            rl.setVisibility(View.GONE);
            title.setTitle("绑定");
            tv_registed.setText("绑定");
            // getString returns null if the extras lack this key, and that null is then sent as
            // userId.
            uid = getIntent().getExtras().getString("third_uid");
        } else {
            title.setTitle(getString(R.string.registered));
            rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        // All four views share this activity's onClick, which tells them apart by view id.
        tv_code.setOnClickListener(this);
        iv_look.setOnClickListener(this);
        tv_registed.setOnClickListener(this);
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                // The button is disabled before the countdown and request start, so repeated taps
                // cannot start a second timer or request until the countdown finishes.
                tv_code.setEnabled(false);
                timeCountUtil.start();
                // The phone field is sent as typed; it is not validated before the code request.
                requestGetCode();
                isCode = true;
                break;
            case R.id.iv_look:
                // Uses the value before it is toggled: on the first tap the flag is true, so the
                // icon becomes selected and the text is shown; the flag then flips to false, so
                // the next tap masks the text.
                iv_look.setSelected(isPwdVisType);
                if (isPwdVisType) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isPwdVisType = !isPwdVisType;
                break;
            case R.id.tv_registed:
                // The same validation runs in both modes; only the endpoint differs.
                if (isRegisted()) {
                    if (isThird) {
                        requestUserBindMobile();
                    } else {
                        requestRegister();
                    }

                }
                break;
            case R.id.tv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the checks in order, and the first one that fails shows its toast and returns false.
     * For example, with a valid phone, a code already requested, a filled code field and the
     * password "abc12", only the length check fails (5 < 6). An empty password and a password of
     * the wrong length show the same message.
     */
    private boolean isRegisted() {
        boolean isValid = false;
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
            isValid = true;
        }
        return isValid;
    }

    private void requestRegister() {
        // Posts the phone, the MD5 of the password and the SMS code. A codeState of 1 means
        // success, which shows a toast and closes the screen; any other value shows the server's
        // message.
        OkGo.<UserRegisterBean>post("https://api.app.example/api/Login/UserRegister")
                .params("mobile", et_tell.getText().toString())
                .params("password", MD5Utils.encryptMD5(et_pwd.getText().toString()))
                .params("smsCode", et_code.getText().toString())
                .execute(new JsonCallback<UserRegisterBean>() {
                    @Override
                    public void onSuccess(Response<UserRegisterBean> response) {
                        UserRegisterBean userRegisterBean = response.body();
                        if (userRegisterBean.getCodeState() == 1) {
                            AppToastMgr.show(activity, "注册成功");
                            finish();
                        } else {
                            AppToastMgr.show(activity, userRegisterBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<UserRegisterBean> response) {
                        // Error handling is left entirely to JsonCallback's default behaviour.
                        super.onError(response);
                    }
                });
    }

    /**
     * Like requestRegister, but it also sends uid and, on success, logs the user in instead of
     * closing the screen.
     */
    private void requestUserBindMobile() {
        OkGo.<GetUserBindMobileBean>post("https://api.app.example/api/User/UserBindMobile")
                .params("userId", uid)
                .params("mobile", et_tell.getText().toString())
                .params("password", MD5Utils.encryptMD5(et_pwd.getText().toString()))
                .params("smsCode", et_code.getText().toString())
                .execute(new JsonCallback<GetUserBindMobileBean>() {
                    @Override
                    public void onSuccess(Response<GetUserBindMobileBean> response) {
                        GetUserBindMobileBean userLoginBean = response.body();
                        if (userLoginBean.getCodeState() == 1) {
                            AppToastMgr.show(activity, "绑定成功");
                            // These five values are stored before requstGetUserInfo is called,
                            // because that request reads user_id back from preferences.
                            AppSharePreferenceMgr.put(activity, "is_Login", true);
                            AppSharePreferenceMgr.put(activity, "user_id", userLoginBean.getData().getUserId());
                            AppSharePreferenceMgr.put(activity, "user_name", userLoginBean.getData().getNickName());
                            AppSharePreferenceMgr.put(activity, "user_tell", userLoginBean.getData().getMobile());
                            AppSharePreferenceMgr.put(activity, "token", userLoginBean.getData().getToken());
                            requstGetUserInfo();
                        } else {
                            AppToastMgr.show(activity, userLoginBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetUserBindMobileBean> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Posts the stored user_id. When codeState is 1, it overwrites the same five preference keys
     * with fresh profile values, broadcasts "login_success" and navigates to MainActivity. Any
     * other codeState does nothing, and no onError override is given.
     */
    private void requstGetUserInfo() {
        OkGo.<GetUserInfoBean>post("https://api.app.example/api/User/GetUserInfo")
                .params("id", ((String) AppSharePreferenceMgr.get(activity, "user_id", "")))
                .execute(new JsonCallback<GetUserInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetUserInfoBean> response) {
                        // Runs before codeState is checked, so it is called for every successful
                        // response.
                        hideProgress();

                        GetUserInfoBean body = response.body();
                        if (body.getCodeState() == 1) {
                            AppSharePreferenceMgr.put(activity, "is_Login", true);
                            AppSharePreferenceMgr.put(activity, "user_id", body.getData().getUserId());
                            AppSharePreferenceMgr.put(activity, "user_name", body.getData().getNickName());
                            AppSharePreferenceMgr.put(activity, "user_tell", body.getData().getMobile());
                            AppSharePreferenceMgr.put(activity, "token", body.getData().getToken());
                            sendCommonBroadcast("login_success");
                            gotoActivity(MainActivity.class, true);
                        }
                    }
                });
    }

    /**
     * Asks the server to send an SMS code to the entered phone.
     */
    private void requestGetCode() {
        OkGo.<StringBean>post("https://api.app.example/api/Login/GetSmsCode")
                .params("mobile", et_tell.getText().toString())
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean = response.body();
                        // The server's message is shown whatever the codeState, so failures also
                        // reach the user only through this toast.
                        AppToastMgr.show(activity, stringBean.getMessage());
                    }

                    @Override
                    public void onError(Response<StringBean> response) {
                        super.onError(response);
                    }
                });
    }
}
