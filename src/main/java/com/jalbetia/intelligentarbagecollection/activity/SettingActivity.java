/*
 * Shows the settings screen: it loads the signed-in user's avatar and nickname each time the
 * screen starts, keeps a push-notification switch in shared preferences, and routes taps to the
 * address, profile and about screens, to cache cleaning, or to a logout dialog. initEvent attaches
 * listeners to the views that initViews looks up, so it must run after initViews. Logout goes
 * through a popup whose confirm button clears the stored preferences, broadcasts login_out and
 * opens the login screen. onCommonBroadcastReceive resets the avatar and name when login_out
 * arrives.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.cache.AppCleanMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.SwitchButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetUserInfoBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;

@SuppressWarnings("all")
public class SettingActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {
    /**
     * Root layout of the screen, used as the anchor view when the logout popup is shown.
     */
    private LinearLayout activity_setting;
    private ImageView iv_head;
    private TextView tv_name;
    private LinearLayout ll_my_info;
    private TextView tv_location;
    /**
     * Push on/off switch; its state is mirrored in shared preferences under the "jpush" key.
     */
    private SwitchButton sbtn;
    private TextView tv_clean;
    private TextView tv_about_us;
    private TextView tv_exit;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.setting));
        title.setLeftImageResource(R.drawable.icon_back);
        // The back arrow in the title bar just closes this screen.
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activity_setting = findViewById(R.id.activity_setting);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        ll_my_info = findViewById(R.id.ll_my_info);
        tv_location = findViewById(R.id.tv_location);
        sbtn = findViewById(R.id.sbtn);
        tv_clean = findViewById(R.id.tv_clean);
        tv_about_us = findViewById(R.id.tv_about_us);
        tv_exit = findViewById(R.id.tv_exit);


    }

    /**
     * 激活生命周期方法
     */
    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible, so the avatar and nickname are reloaded
        // after returning from the profile screen.
        super.onStart();
        requstGetUserInfo();
    }


    @Override

    protected void initData() {

    }

    @Override
    protected void initEvent() {

        ll_my_info.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        tv_clean.setOnClickListener(this);
        tv_about_us.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        // Defaults to true when nothing is stored, so push counts as enabled until the user turns
        // it off. The stored value is applied before the listener is attached, so restoring it
        // does not fire a toast or a JPush call.
        boolean jpush_isOpen = (boolean) AppSharePreferenceMgr.get(activity, "jpush", true);
        sbtn.setChecked(jpush_isOpen);
        sbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The choice is saved before JPush is told, and both branches use the application
                // context rather than this activity.
                AppSharePreferenceMgr.put(activity, "jpush", isChecked);
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());

                    AppToastMgr.show(activity, getString(R.string.successful_push));
                } else {
                    //停止接收push消息 getApplicationContext()全局上下文对象
                    JPushInterface.stopPush(getApplicationContext());
                    AppToastMgr.show(activity, getString(R.string.refused_to_accept_push_message_success));
                }
            }
        });

    }

    /**
     * 点击
     */
    @Override
    public void onClick(View view) {
        // Only the views registered in initEvent reach this method; any other id falls through to
        // default and is ignored.
        switch (view.getId()) {

            case R.id.tv_location:
                gotoActivity(AddressManageActivity.class);
                break;
            case R.id.ll_my_info:
                gotoActivity(MyInfoActivity.class);
                break;
            case R.id.tv_clean:
                // The success toast is shown right after the clean call, without checking any
                // result.
                AppCleanMgr.cleanApplicationData(activity);
                AppToastMgr.show(activity, getString(R.string.clear_success));
                break;
            case R.id.tv_about_us:
                gotoActivity(AboutUsActivity.class);

                break;
            case R.id.tv_exit:
                initClosePop();
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户得信息
     */
    private void requstGetUserInfo() {
        // The progress dialog opened here is closed in both onSuccess and onError.
        setProgressMsg(getString(R.string.being_loaded_in));
        showProgress();
        OkGo.<GetUserInfoBean>post("https://api.shop-service.example/api/User/GetUserInfo")
                .params("id", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .execute(new JsonCallback<GetUserInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetUserInfoBean> response) {
                        hideProgress();
                        final GetUserInfoBean userInfoBean = response.body();
                        // A codeState of 1 marks success; any other value leaves the current
                        // avatar and name as they are.
                        if (userInfoBean.getCodeState() == 1) {
                            GlideUtil.setHead(activity, userInfoBean.getData().getHeadImage(), iv_head);
                            tv_name.setText(userInfoBean.getData().getNickName());
                        }
                    }

                    @Override
                    public void onError(Response<GetUserInfoBean> response) {
                        super.onError(response);
                        hideProgress();
                    }
                });
    }

    /**
     * 广播
     */
    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // location_success is accepted but changes nothing; login_out puts back the default avatar
        // and blanks the nickname.
        if (identifyCode.equals("location_success")) {

        } else if (identifyCode.equals("login_out")) {
            iv_head.setImageResource(R.drawable.icon_top_head);
            tv_name.setText("");
        }
    }

    /**
     * 退出登录
     */
    private void initClosePop() {
        // The popup cannot be dismissed by touching outside it, and the screen behind it is dimmed
        // to half brightness.
        final CommonPopupWindow commonPopupWindow = new CommonPopupWindow.Builder(activity)
                .setView(R.layout.pw_commen)  //加载pw_commen.xml布局文件
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(SettingActivity.this)//PopupWindow布局文件里面的控件点击监听
                .setOutsideTouchable(false)//外部不能点击
                .setBackGroundLevel(0.5f)//控制屏幕透明度
                .create();
        //处理弹窗逻辑点击逻辑
        View pw_comen_view = commonPopupWindow.getContentView();
        final TextView tv_cancel, tv_comfirm;
        // The shared popup layout is reused with its title hidden, so only the logout question and
        // the two buttons show.
        pw_comen_view.findViewById(R.id.tv_title).setVisibility(View.GONE);
        TextView tv_content = pw_comen_view.findViewById(R.id.tv_content);
        tv_content.setText(R.string.exit_login);
        tv_cancel = pw_comen_view.findViewById(R.id.tv_cancel);
        tv_comfirm = pw_comen_view.findViewById(R.id.tv_comfirm);
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonPopupWindow.dismiss();
            }
        });
        //确定
        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears everything stored through AppSharePreferenceMgr, so the user id is gone
                // and the push switch falls back to its default of true. The login_out broadcast
                // is sent after the clear, and then the login screen opens and this screen closes.
                AppSharePreferenceMgr.clear(activity);
                sendCommonBroadcast("login_out");
                gotoActivity(LoginActivity.class);
                finish();
                commonPopupWindow.dismiss();

            }
        });
        // The popup is centered over the screen's root layout.
        commonPopupWindow.showAtLocation(activity_setting, Gravity.CENTER, 0, 0);

    }

    /**
     * Required by CommonPopupWindow.ViewInterface; it is empty because initClosePop wires the
     * popup buttons directly.
     */
    @Override
    public void getChildView(View view, int layoutResId) {

    }


}
