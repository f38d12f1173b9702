/*
 * Drives the login screen: it switches between a password form and an SMS-code form, checks the
 * input, posts the chosen login with OkGo, and on success saves the session values to shared
 * preferences and registers a push alias. WEIXIN sign-in goes through UMShareAPI in several steps:
 * authorization leads to a profile fetch, then a third-party login, then a user-index lookup that
 * sends users without a mobile number to registration. isLoginType picks which form tv_login
 * submits, and isCode blocks SMS login until a code has been requested. Alias registration goes
 * through mHandler, so a JPush call that times out can be queued again a minute later.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.encryption.MD5Utils;
import com.selvenor.log.AppLogMessageMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.AppValidationMgr;
import com.selvenor.util.TimeCountUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetUserIndexBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.bean.UserLoginBean;
import com.jalbetia.intelligentarbagecollection.jpush.ExampleUtil;
import com.jalbetia.intelligentarbagecollection.jpush.Logger;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private ImageView iv_back, iv_look, iv_qq, iv_weixin;//返回键、看密码、qq登录、微信登录按钮
    private TextView tv_normal, tv_quick, tv_code, tv_regist, tv_forget_pwd, tv_login;//正常登录、快速登录、获取验证码、注册、忘记密码、登录按钮
    private LinearLayout ll_normal_login, ll_quick_login;//正常登录布局、快速登录布局
    private EditText et_account, et_pwd, et_tell, et_code;//账户、密码、电话、验证码输入框

    private TimeCountUtil timeCountUtil;//计时器类
    /**
     * Set to true on the first tap of tv_code and never cleared afterwards, so after one request
     * isQuickLogin no longer asks for a code for the rest of this activity's life.
     */
    private boolean isCode;//是否已经获取验证码
    /**
     * Starts false, so tv_login submits the password form until tv_quick is tapped; the tv_normal
     * and tv_quick cases in onClick are the only places that change it.
     */
    private boolean isLoginType;//是否为快速登录。true-是，false-否
    /**
     * Read it as "the next tap of iv_look reveals the password". Trace: true, then a tap reveals
     * the password, selects iv_look and sets false; the next tap hides the password, deselects
     * iv_look and sets true again.
     */
    private boolean isPwdVisType = true;//密码是否可见。true-是，false-否

    private UMShareAPI umShareAPI;//第三方接口分享类对象
    /**
     * getWeixinData fills these fields and requestThirdLogin reads them; access_token is sent from
     * the field instead of being passed as a parameter.
     */
    private String access_token, screen_name, uid, iconurl;//请求后获得的相关信息（内容有：access_token、用户昵称、用户id、用户头像url）


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        tv_normal = findViewById(R.id.tv_normal);
        tv_quick = findViewById(R.id.tv_quick);
        ll_normal_login = findViewById(R.id.ll_normal_login);
        ll_quick_login = findViewById(R.id.ll_quick_login);
        et_account = findViewById(R.id.et_account);
        et_pwd = findViewById(R.id.et_pwd);
        iv_look = findViewById(R.id.iv_look);
        et_tell = findViewById(R.id.et_tell);
        et_code = findViewById(R.id.et_code);
        tv_code = findViewById(R.id.tv_code);
        tv_regist = findViewById(R.id.tv_regist);
        tv_forget_pwd = findViewById(R.id.tv_forget_pwd);
        tv_login = findViewById(R.id.tv_login);
        iv_qq = findViewById(R.id.iv_qq);
        iv_weixin = findViewById(R.id.iv_weixin);

        // The password form is the default, so its tab starts selected to match isLoginType being
        // false.
        tv_normal.setSelected(true);

        // tv_code and its default label are handed to the timer. onClick disables tv_code when a
        // code is requested, and only this finish listener enables it again, so the user cannot
        // ask for another code until the timer finishes.
        timeCountUtil = new TimeCountUtil(60000, 1000, tv_code, getString(R.string.get_verification_code), new TimeCountUtil.setOnTimeFinishListener() {
            @Override
            public void onTimeFinishListener() {
                tv_code.setEnabled(true);
            }
        });

    }

    @Override
    protected void initData() {
        umShareAPI = UMShareAPI.get(this);
        // Prefills the account box with the account saved by an earlier password or third-party
        // login, or an empty string when nothing was saved.
        et_account.setText((String) AppSharePreferenceMgr.get(activity, "account", ""));
    }


    @Override
    protected void initEvent() {
        // Every listener is this activity, so each tap is sent to onClick and told apart by view
        // id.
        iv_back.setOnClickListener(this);
        tv_normal.setOnClickListener(this);
        tv_quick.setOnClickListener(this);
        iv_look.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cooldown starts and isCode is set before the request goes out, so isCode is true
            // whatever the server replies. The phone number is not checked first, so whatever
            // et_tell holds is posted.
            case R.id.tv_code:
                timeCountUtil.start();
                isCode = true;
                requestGetCode();
                tv_code.setEnabled(false);
                break;
            case R.id.iv_look://看密码
                if (isPwdVisType) {
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//设置密码可见
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//设置密码不可见
                }
                // The selected state of iv_look matches the new visibility because it is set
                // before the flag flips.
                iv_look.setSelected(isPwdVisType);
                isPwdVisType = !isPwdVisType;
                break;
            case R.id.iv_back://返回事件
                // Backing out marks the user as not logged in before going to MainActivity.
                AppSharePreferenceMgr.put(activity, "is_Login", false);
                gotoActivity(MainActivity.class);
                break;
            case R.id.tv_normal://切换为正常登录界面
                ll_normal_login.setVisibility(View.VISIBLE);
                ll_quick_login.setVisibility(View.GONE);
                isLoginType = false;
                tv_normal.setSelected(true);
                tv_quick.setSelected(false);
                break;
            case R.id.tv_quick://切换为快速登录界面
                ll_normal_login.setVisibility(View.GONE);
                ll_quick_login.setVisibility(View.VISIBLE);
                isLoginType = true;
                tv_normal.setSelected(false);
                tv_quick.setSelected(true);
                break;
            case R.id.tv_regist://注册事件
                gotoActivity(RegistedActivity.class);
                break;
            case R.id.tv_forget_pwd://忘记密码事件
                gotoActivity(ForgetPwdActivity.class);
                break;
            case R.id.tv_login://登录事件
                // Each form has its own validator, and the request goes out only when that
                // validator returns true; a validator that fails has already shown its own toast.
                if (isLoginType) {//如果是快速登录
                    if (isQuickLogin()) requestMobileLogin();
                } else {//如果是正常登录
                    if (isNormalLogin()) requestUserLogin();
                }
                break;
            case R.id.iv_weixin://微信登录事件
                // Starts WEIXIN authorization; the result reaches authListener, which depends on
                // onActivityResult passing results on to UMShareAPI.
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    /**
     * Outer authorization callback: on success it asks for the WEIXIN profile, and only the map
     * from that second callback reaches getWeixinData. Errors and cancellation are only logged.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            AppLogMessageMgr.d("UMAuthListener.onComplete", "Authorize succeed");
            UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    // Only WEIXIN profile data is used; a QQ result falls into an empty case.
                    switch (share_media) {
                        case WEIXIN:
                            getWeixinData(map);
                            break;
                        case QQ:
                            break;
                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {

                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            AppLogMessageMgr.d("UMAuthListener.onError", "Authorize fail");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            AppLogMessageMgr.d("UMAuthListener.onCancel", "Authorize cancel");
        }
    };

    /**
     * 微信登录回调
     * @param map
     */
    private void getWeixinData(Map<String, String> map) {
        // A null map ends the flow with no message and no request. Keys are copied one at a time,
        // so a field whose key is missing keeps any value from an earlier attempt; openid is
        // stored as uid.
        if (map != null) {
            Set<String> set = map.keySet();
            for (String key : set) {
                if (key.equals("accesstoken")) {
                    access_token = map.get("accesstoken");
                }
                if (key.equals("openid")) {
                    uid = map.get("openid");
                }
                if (key.equals("iconurl")) {
                    iconurl = map.get("iconurl");
                }
                if (key.equals("name")) {
                    screen_name = map.get("name");
                }
            }

            Log.e("uid", "" + uid);
            Log.e("iconurl", "" + iconurl);
            Log.e("screen_name", "" + screen_name);
            // Nickname, avatar url and openid are sent as nickName, userHead and uid, with the
            // fixed type value 1 for this path.
            requestThirdLogin(screen_name, iconurl, uid, 1);
        }

    }

    /**
     * 是否可以正常登录
     *
     * @return true-是，false-否
     */
    private boolean isNormalLogin() {
        // Checks stop at the first rule that fails and show its toast: empty account, account that
        // is not a phone number, then empty password. Password login therefore needs a phone
        // number in the account box.
        boolean isValid = false;
        if (TextUtils.isEmpty(et_account.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_account));
        } else if (!AppValidationMgr.isPhone(et_account.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_correct_phone_number));
        } else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_password));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * 是否可以快速登录
     *
     * @return true-是，false-否
     */
    private boolean isQuickLogin() {
        // The code form follows the same pattern: empty phone, invalid phone, no code requested
        // yet (isCode), then empty code; it returns true only when all four checks pass.
        boolean isValid = false;
        if (TextUtils.isEmpty(et_tell.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_phone_number));
        } else if (!AppValidationMgr.isPhone(et_tell.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_correct_phone_number));
        } else if (!isCode) {
            AppToastMgr.show(activity, getString(R.string.please_get_the_verification_code_first));
        } else if (TextUtils.isEmpty(et_code.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_verification_code));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * 第三方登录请求
     */
    private void requestThirdLogin(String nickName, String userHead, String uid, int type) {
        // The progress dialog shown here is hidden in both onSuccess and onError, so it is cleared
        // however the request ends.
        setProgressMsg(getString(R.string.is_in_the_login));
        showProgress();

        OkGo.<UserLoginBean>post("https://api.service.example/api/Login/ThirdLogin")
                .params("nickName", nickName)
                .params("userHead", userHead)
                .params("uid", uid)
                .params("access_token", access_token)
                .params("type", type)
                .execute(new JsonCallback<UserLoginBean>() {
                    @Override
                    public void onSuccess(Response<UserLoginBean> response) {
                        hideProgress();
                        UserLoginBean userLoginBean = response.body();
                        // In this path the session values are saved before any navigation, and the
                        // success toast is left to requestGetUserIndex, which decides where the
                        // user goes next.
                        if (userLoginBean.getCodeState() == 1) {
                            AppSharePreferenceMgr.put(activity, "is_Login", true);
                            AppSharePreferenceMgr.put(activity, "user_id", userLoginBean.getData().getUserId());
                            AppSharePreferenceMgr.put(activity, "user_name", userLoginBean.getData().getNickName());
                            AppSharePreferenceMgr.put(activity, "user_tell", userLoginBean.getData().getMobile());
                            // Saves the current text of the account box, which initData reads back
                            // on the next visit.
                            AppSharePreferenceMgr.put(activity, "account", et_account.getText().toString());
                            AppSharePreferenceMgr.put(activity, "token", userLoginBean.getData().getToken());
                            // The push alias is the server's userName, not the user id; setAlias
                            // skips empty or invalid names without any message.
                            setAlias(userLoginBean.getData().getUserName());
                            // The index lookup needs the user id that was just returned, so it
                            // starts only after the login data is stored.
                            requestGetUserIndex(userLoginBean.getData().getUserId());
                        } else {
                            AppToastMgr.show(activity, userLoginBean.getMessage());
                        }

                    }

                    @Override
                    public void onError(Response<UserLoginBean> response) {
                        super.onError(response);
                        hideProgress();
                    }
                });
    }

    /**
     * 获取用户基本信息 主要用来判断用户是否填写联系方式
     * @param userid
     */
    private void requestGetUserIndex(String userid){
        // This request has no progress dialog and no onError override, so if the call fails or
        // codeState is not 1, the user stays on this screen and nothing is shown.
        OkGo.<GetUserIndexBean>post("https://api.service.example/api/User/GetUserIndex")
                .params("id", userid)
                .execute(new JsonCallback<GetUserIndexBean>() {
                    @Override
                    public void onSuccess(Response<GetUserIndexBean> response) {
                        GetUserIndexBean getUserIndexBean = response.body();
                        if (getUserIndexBean.getCodeState() == 1){
                            // An empty mobile number means the account has no contact data yet, so
                            // the user id goes to RegistedActivity under third_uid instead of
                            // finishing the login.
                            if (TextUtils.isEmpty(getUserIndexBean.getData().getMyUser().getMobile())){//用户还没填写联系资料
                                Bundle bundle = new Bundle();
                                bundle.putString("third_uid", getUserIndexBean.getData().getMyUser().getUserId());
                                gotoActivity(RegistedActivity.class, true, bundle);
                            }else {//用户已经填写联系资料
                                AppToastMgr.show(activity, getString(R.string.login_success));
                                sendCommonBroadcast("login_success");
                                gotoActivity(MainActivity.class, true);
                            }
                        }
                    }
                });
    }

    /**
     * 正常登录请求
     */
    private void requestUserLogin() {
        setProgressMsg(getString(R.string.is_in_the_login));
        showProgress();

        // The password is sent as its MD5 hash from MD5Utils, not as the typed text.
        OkGo.<UserLoginBean>post("https://api.service.example/api/Login/UserLogin")
                .params("userName", et_account.getText().toString())
                .params("userPwd", MD5Utils.encryptMD5(et_pwd.getText().toString()))
                .params("userName", et_account.getText().toString())
                .execute(new JsonCallback<UserLoginBean>() {
                    @Override
                    public void onSuccess(Response<UserLoginBean> response) {
                        hideProgress();
                        UserLoginBean userLoginBean = response.body();
                        // On success the toast, the broadcast and the navigation to MainActivity
                        // come first, and the session values are written after them.
                        if (userLoginBean.getCodeState() == 1) {
                            AppToastMgr.show(activity, getString(R.string.login_success));
                            sendCommonBroadcast("login_success");
                            gotoActivity(MainActivity.class, true);
                            AppSharePreferenceMgr.put(activity, "is_Login", true);
                            AppSharePreferenceMgr.put(activity, "user_id", userLoginBean.getData().getUserId());
                            AppSharePreferenceMgr.put(activity, "user_name", userLoginBean.getData().getNickName());
                            AppSharePreferenceMgr.put(activity, "user_tell", userLoginBean.getData().getMobile());
                            AppSharePreferenceMgr.put(activity, "account", et_account.getText().toString());
                            AppSharePreferenceMgr.put(activity, "token", userLoginBean.getData().getToken());
                            setAlias(userLoginBean.getData().getUserName());
                        } else {
                            AppToastMgr.show(activity, userLoginBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<UserLoginBean> response) {
                        super.onError(response);
                        hideProgress();
                    }
                });
    }

    /**
     * 快速登录请求
     */
    private void requestMobileLogin() {
        setProgressMsg(getString(R.string.is_in_the_login));
        showProgress();
        // Posts the phone number and code exactly as typed; isQuickLogin has only checked that
        // both are present and that the phone number is valid.
        OkGo.<UserLoginBean>post("https://api.service.example/api/Login/MobileLogin")
                .params("mobile", et_tell.getText().toString())
                .params("smsCode", et_code.getText().toString())
                .execute(new JsonCallback<UserLoginBean>() {
                    @Override
                    public void onSuccess(Response<UserLoginBean> response) {
                        hideProgress();
                        UserLoginBean userLoginBean = response.body();
                        // Same success handling as password login, except that the account key is
                        // not updated, so the prefilled account stays as it was.
                        if (userLoginBean.getCodeState() == 1) {
                            AppToastMgr.show(activity, getString(R.string.login_success));
                            sendCommonBroadcast("login_success");
                            gotoActivity(MainActivity.class, true);
                            AppSharePreferenceMgr.put(activity, "is_Login", true);
                            AppSharePreferenceMgr.put(activity, "user_id", userLoginBean.getData().getUserId());
                            AppSharePreferenceMgr.put(activity, "user_name", userLoginBean.getData().getNickName());
                            AppSharePreferenceMgr.put(activity, "user_tell", userLoginBean.getData().getMobile());
                            AppSharePreferenceMgr.put(activity, "token", userLoginBean.getData().getToken());
                            setAlias(userLoginBean.getData().getUserName());
                        } else {
                            AppToastMgr.show(activity, userLoginBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<UserLoginBean> response) {
                        super.onError(response);
                        hideProgress();
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void requestGetCode() {
        // On success the server's message is shown whatever its codeState, so the user sees the
        // server's own reply to the code request.
        OkGo.<StringBean>post("https://api.service.example/api/Login/GetSmsCode")
                .params("mobile", et_tell.getText().toString())
                .execute(new JsonCallback<StringBean>() {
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


    private static final String TAG = "JPush";

    /**
     * Message ids for mHandler: MSG_SET_ALIAS carries a String alias and MSG_SET_TAGS carries a
     * Set of tags in msg.obj.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Posts the alias to mHandler instead of calling JPush directly, so the first attempt and any
     * retry take the same path.
     */
    private void setAlias(String st) {
        if (TextUtils.isEmpty(st)) {

            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(st)) {
            return;
        }
        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, st));
    }

    /**
     * Result handler for alias requests. Code 0 is logged as success. Code 6002 is treated as a
     * timeout, going by its log text, and if the device is connected the same alias is queued
     * again after 1000 * 60 = 60000 ms. Repeated timeouts therefore queue it again once a minute
     * while the device stays online. Any other code is logged and not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Logger.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Logger.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Logger.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Logger.e(TAG, logs);
            }
        }

    };

    /**
     * Works like mAliasCallback, but a timeout queues the returned tags set under MSG_SET_TAGS
     * instead of the alias.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Logger.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Logger.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Logger.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Logger.e(TAG, logs);
            }
        }

    };

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread's looper. Each case calls setAliasAndTags with the other argument
     * null and passes the callback that matches the message type.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Logger.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    Logger.d(TAG, "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    Logger.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Passes every activity result to UMShareAPI, so the WEIXIN authorization started in onClick
     * can report back to authListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
