/*
 * Edits the signed-in user's nickname and submits it to the server together with the unchanged
 * head image. initData loads the saved nickname from shared preferences and the head image from
 * the launching intent. The save button validates the trimmed text and calls requestSaveUser,
 * which posts the user id, token, head image and nickname. Only a response with codeState 1
 * updates the stored nickname and closes the screen; any other state leaves the user on the page
 * with the server's message.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

/**
 * 修改昵称: saves the signed-in user's nickname with User/SaveUser, keeping the head image passed as
 * "head_img"; on success returns RESULT_OK with a (non-null) Intent so MyInfoActivity reloads.
 */
public class ChangeInfoActivity extends BaseActivity {
    private EditText et_name;
    private TextView tv_save;
    /**
     * Starts empty and stays empty when no "head_img" extra is passed, so the request always sends
     * a non-null head image.
     */
    private String headUrl = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_info;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle("修改昵称");
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_name = findViewById(R.id.et_name);
        tv_save = findViewById(R.id.tv_save);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        String head = extras == null ? null : extras.getString("head_img");
        headUrl = head == null ? "" : head;
        et_name.setText((String) AppSharePreferenceMgr.get(activity, "user_name", ""));
        // Puts the cursor after the loaded name.
        et_name.setSelection(et_name.getText().length());
    }

    @Override
    protected void initEvent() {
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Trimmed first, so a name of only spaces counts as empty and is rejected.
                String nickName = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    AppToastMgr.show(activity, "请输入昵称");
                } else {
                    requestSaveUser(nickName);
                }
                break;
        }
    }

    private void requestSaveUser(String nickName) {
        setProgressMsg(getString(R.string.is_being_submitted));
        showProgress();
        // The progress dialog shown above is hidden in both callbacks, so every outcome clears it.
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
                        // The server's message is shown for every successful response, whether or
                        // not the save was accepted.
                        AppToastMgr.show(activity, body.getMessage());
                        if (body.getCodeState() == 1) {
                            if (body.getData() != null) {
                                // The stored name is taken from the server's reply rather than the
                                // typed text, and this step is skipped if the reply has no data.
                                AppSharePreferenceMgr.put(activity, "user_name", body.getData().getNickName());
                            }
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<GetUserInfoBean> response) {
                        // The base callback's error handling runs first; the screen stays open so
                        // the user can retry.
                        super.onError(response);
                        hideProgress();
                    }
                });
    }
}
