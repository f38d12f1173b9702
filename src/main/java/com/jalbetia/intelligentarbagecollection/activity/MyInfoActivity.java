/*
 * Shows the user's profile (avatar, nickname and phone) and lets the user replace the avatar and
 * save it. Picking a photo previews it at once and uploads it; only a successful upload sets
 * headUrl to the returned address and unlocks saving through isPhoto. Saving posts headUrl and
 * nickName, both taken from the last profile load unless an upload replaced headUrl, then stores
 * the returned user details in shared preferences and closes with RESULT_OK. Returning from the
 * nickname screen with data reloads the profile.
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
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetUserInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.StringListBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;

import java.io.File;
import java.util.List;

public class MyInfoActivity extends BaseActivity {

    private ImageView iv_head;
    private LinearLayout ll_my_name;
    private TextView tv_change_pwd;
    private TextView tv_nick_name;
    private TextView tv_tell;
    private TextView tv_save;
    private LinearLayout ll_tell;
    private String headUrl = "";
    /**
     * True only after an upload returns at least one address, and reset to false whenever a new
     * photo is picked, so saving waits for that photo's upload.
     */
    private boolean isPhoto;
    private LinearLayout ll_head;
    private String nickName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.the_personal_data));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always reports RESULT_OK with an empty intent, whether or not anything was
                // saved.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ll_head = findViewById(R.id.ll_head);
        iv_head = findViewById(R.id.iv_head);
        tv_nick_name = findViewById(R.id.tv_nick_name);
        tv_change_pwd = findViewById(R.id.tv_change_pwd);
        ll_tell = findViewById(R.id.ll_tell);
        tv_tell = findViewById(R.id.tv_tell);
        tv_save = findViewById(R.id.tv_save);
        //我的名片
        ll_my_name = findViewById(R.id.ll_my_name);
    }

    @Override
    protected void initData() {
        requstGetUserInfo();
    }

    @Override
    protected void initEvent() {
        // The phone row is not wired here; requstGetUserInfo attaches its listener only when the
        // profile has no mobile number, so the ll_tell case in onClick is reachable only then.
        ll_head.setOnClickListener(this);
        tv_change_pwd.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        ll_my_name.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                if (isPhoto) {
                    requestSaveUser();
                } else {
                    // Saving before an upload has finished only shows a prompt.
                    AppToastMgr.show(activity, getString(R.string.please_select_the_head_first));
                }
                break;
            case R.id.ll_head:
                selectPhoto(1);
                break;
            case R.id.ll_my_name:
                Bundle bundle = new Bundle();
                // The current avatar address goes to the nickname screen, and its reply comes back
                // to onActivityResult under CHANGE_NAME.
                bundle.putString("head_img", headUrl);
                gotoActivity(ChangeInfoActivity.class, bundle, CHANGE_NAME);
                break;
            case R.id.ll_tell:
                Bundle bundle1 = new Bundle();
                bundle1.putString("third_uid", (String) AppSharePreferenceMgr.get(activity, "user_id", ""));
                gotoActivity(RegistedActivity.class, false, bundle1);
                break;
            case R.id.tv_change_pwd:
                gotoActivity(ForgetPwdActivity.class);
                break;
        }
    }

    /**
     * Request code for the nickname screen, matched in onActivityResult.
     */
    public final int CHANGE_NAME = 123;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHANGE_NAME:
                // Any returned Intent triggers a reload, whatever the resultCode.
                if (data != null) {
                    requstGetUserInfo();
                }
                break;
            case REQUEST_SELECT_PHOTO:
                if (data != null) {
                    // Only the first selected path is used: it is uploaded and shown as a local
                    // preview at the same time, before the upload has answered.
                    List<String> paths = (List<String>) data.getExtras().getSerializable("photos");
                    requestUploadFile(paths.get(0));
                    GlideUtil.setFileHead(activity, paths.get(0), iv_head);
                    isPhoto = false;//上传成功后才可保存
                }
                break;
        }
    }

    private void requstGetUserInfo() {
        // The progress dialog is hidden on both success and error. On codeState 1 the avatar (with
        // a default drawable), nickname and phone are filled in, and headUrl and nickName are
        // cached for a later save.
        setProgressMsg(getString(R.string.being_loaded_in));
        showProgress();
        OkGo.<GetUserInfoBean>post("https://api.app.example/api/User/GetUserInfo")
                .params("id", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .execute(new JsonCallback<GetUserInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetUserInfoBean> response) {
                        hideProgress();
                        GetUserInfoBean body = response.body();
                        if (body.getCodeState() == 1) {
                            GlideUtil.setHead(activity, body.getData().getHeadImage(), iv_head,R.drawable.icon_my_head);

                            headUrl = body.getData().getHeadImage();
                            nickName = body.getData().getNickName();
                            if (TextUtils.isEmpty(body.getData().getMobile())) {
                                tv_tell.setText("");
                                ll_tell.setOnClickListener(MyInfoActivity.this);
                            } else {
                                tv_tell.setText("" + body.getData().getMobile());
                            }
                            tv_nick_name.setText("" + body.getData().getNickName());
                        }
                    }

                    @Override
                    public void onError(Response<GetUserInfoBean> response) {
                        super.onError(response);
                        hideProgress();
                    }
                });
    }

    private void requestSaveUser() {
        setProgressMsg(getString(R.string.is_being_submitted));
        showProgress();
        // Sends the stored user id and token with the current headUrl and nickName.
        OkGo.<GetUserInfoBean>post("https://api.app.example/api/User/SaveUser")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("headImage", headUrl)
                .params("nickName", nickName)
                .params("token", (String) AppSharePreferenceMgr.get(activity, "token", ""))
                .execute(new JsonCallback<GetUserInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetUserInfoBean> response) {
                        hideProgress();
                        GetUserInfoBean body = response.body();
                        AppToastMgr.show(activity, body.getMessage());
                        if (body.getCodeState() == 1) {
                            // finish only schedules closing, so the preference writes after it
                            // still run: is_Login becomes true and the response's user id,
                            // nickname and mobile overwrite the stored values.
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                            AppSharePreferenceMgr.put(activity, "is_Login", true);
                            AppSharePreferenceMgr.put(activity, "user_id", body.getData().getUserId());
                            AppSharePreferenceMgr.put(activity, "user_name", body.getData().getNickName());
                            AppSharePreferenceMgr.put(activity, "user_tell", body.getData().getMobile());

                        }
                    }

                    @Override
                    public void onError(Response<GetUserInfoBean> response) {
                        super.onError(response);
                        hideProgress();
                    }
                });
    }

    private void requestUploadFile(String path) {
        // Posts the picked file. A codeState of 1 with an empty list leaves isPhoto false without
        // a message, and any other codeState shows the server message.
        File file = new File(path);
        OkGo.<StringListBean>post("https://api.app.example/api/Index/UploadFile")
                .params("file", file)
                .execute(new JsonCallback<StringListBean>() {

                    @Override
                    public void onSuccess(Response<StringListBean> response) {
                        StringListBean body = response.body();
                        if (body.getCodeState() == 1) {
                            if (body.getData().size() > 0) {
                                headUrl = body.getData().get(0);
                                isPhoto = true;
                            }
                        } else {
                            AppToastMgr.show(activity, body.getMessage());
                        }
                    }
                });
    }
}
