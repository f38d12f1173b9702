/*
 * Collects a refund request for the order whose id arrives in the "order_id" extra: a reason from
 * a server-supplied picker, a description, a contact, an 11-character phone number and up to nine
 * photos. The photo grid ends with an empty string that acts as the add tile. Chosen photos are
 * uploaded one by one: upPosition marks the next local path, and upLoadImgList gathers the
 * returned server paths. getSize, called by the text watchers, wires and enables the submit
 * button, and requestToBackOrder posts everything before opening ReturnSucceedActivity.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.FullGridView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetReasonListBean;
import com.jalbetia.intelligentarbagecollection.bean.OrderBackBean;
import com.jalbetia.intelligentarbagecollection.bean.StringListBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplyReturnActivity extends BaseActivity {

    private LinearLayout ll_feedback;
    private TextView tv_feed;
    private EditText et_feed, et_lianxi, et_phone;
    private TextView tv_jishu;
    private Button btn_commite;
    private OptionsPickerView optionsPickerView;
    private CommonAdapter commonAdapter;
    /**
     * Server paths returned by the uploads, in upload order, sent as the imageList URL parameters;
     * the delete handler removes the entry at the same index as the deleted photo.
     */
    private ArrayList<String> upLoadImgList = new ArrayList<>();
    /**
     * Local paths shown in the grid; an empty string marks the add tile, which is placed after the
     * photos whenever fewer than nine entries are held.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    private String orderId;
    private ArrayList<GetReasonListBean.DataBean> reasonList = new ArrayList<>();
    /**
     * Id of the reason chosen in the picker; it stays null until a choice is made, and
     * requestToBackOrder refuses to submit while it is empty.
     */
    private String reasonId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_return;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        btn_commite = findViewById(R.id.btn_commite);
        ll_feedback = findViewById(R.id.ll_feedback);
        tv_feed = findViewById(R.id.tv_feed);
        tv_jishu = findViewById(R.id.tv_jishu);
        et_feed = findViewById(R.id.et_feed);
        et_lianxi = findViewById(R.id.et_lianxi);
        et_phone = findViewById(R.id.et_phone);

        et_feed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the running count against 100, for example 37 typed characters display as
                // "37/100"; this listener does not stop input beyond 100.
                tv_jishu.setText(s.length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All three fields re-evaluate the submit button after every edit.
                getSize();
            }
        });

        et_lianxi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getSize();
            }
        });

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getSize();
            }
        });
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("order_id");
        FullGridView fgv = findViewById(R.id.fgv);
        // Seed the grid with a single add tile, so there is something to tap before any photo
        // exists.
        imgList.add("");
        commonAdapter = new CommonAdapter<String>(activity, R.layout.adapter_sleect_photo, imgList) {
            @Override
            protected void convert(ViewHolder viewHolder, final String item, final int position) {
                ImageView iv = viewHolder.getView(R.id.iv);
                if (TextUtils.isEmpty(item)) {
                    viewHolder.setVisible(R.id.iv_del, false);
                    viewHolder.setVisible(R.id.iv_add, true);
                    viewHolder.setVisible(R.id.iv, false);
                    viewHolder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(item)) {
                                // Count the real photos so selectPhoto is asked for 9 minus that
                                // count, for example 6 when three photos are already held.
                                int noEmpeySize = 0;
                                for (int i = 0; i < imgList.size(); i++) {
                                    if (!TextUtils.isEmpty(imgList.get(i))) {
                                        noEmpeySize++;
                                    }
                                }
                                selectPhoto(9 - noEmpeySize);
                            }
                        }
                    });
                } else {
                    GlideUtil.setFileImg(activity, item, iv);
                    viewHolder.setVisible(R.id.iv_del, true);
                    viewHolder.setVisible(R.id.iv_add, false);
                    viewHolder.setVisible(R.id.iv, true);
                    viewHolder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position was captured when the tile was bound, and
                            // notifyDataSetChanged rebinds every tile so later tiles get fresh
                            // positions. If a non-empty uploaded path sits at the same index, it
                            // is dropped too, and upPosition steps back so it still points at the
                            // first local photo not yet uploaded.
                            imgList.remove(position);
                            if (upLoadImgList.size() > position && !TextUtils.isEmpty(upLoadImgList.get(position))) {
                                upLoadImgList.remove(position);
                                upPosition--;
                            }
                            // If the list became empty, put the add tile back so the grid is never
                            // blank.
                            if (imgList.size() == 0) {
                                imgList.add("");
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        fgv.setAdapter(commonAdapter);

        initTitle();
        requestGetReaonList();
    }

    @Override
    protected void initEvent() {
        ll_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_feedback:
                // The picker exists only after the reason list has loaded at least one entry, so
                // taps before that do nothing.
                if (optionsPickerView != null) {
                    optionsPickerView.show();
                }
                break;
            // btn_commite receives this listener only from getSize, so this case is reached only
            // after one of the three fields has been edited.
            case R.id.btn_commite:
                requestToBackOrder();
                break;
        }
    }

    public void initTitle() {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.to_apply_for_a_refund);
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_PHOTO:
                if (data != null) {
                    // Drop the add tile before appending the new paths, so that it can be re-added
                    // after them.
                    for (int i = 0; i < imgList.size(); i++) {
                        if (TextUtils.isEmpty(imgList.get(i))) {
                            imgList.remove(i);
                        }
                    }
                    List<String> paths = (List<String>) data.getExtras().getSerializable("photos");
                    for (int i = 0; i < paths.size(); i++) {
                        imgList.add(paths.get(i));
                    }

                    // Re-append the add tile only while fewer than nine entries remain; nine
                    // photos leave no add tile.
                    if (imgList.size() < 9) {
                        imgList.add("");
                    }
                    // Uploading resumes from upPosition, so photos uploaded earlier are not sent
                    // again.
                    requestUploadFile();
                    commonAdapter.notifyDataSetChanged();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getSize() {
        // Because the listener is attached here, the button does nothing until the first edit;
        // after that, setClickable(false) blocks it while any of the three fields is empty, and
        // the c6 background shows that state.
        btn_commite.setOnClickListener(this);
        if (et_feed.getText().length() == 0 || et_lianxi.getText().length() == 0 || et_phone.getText().length() == 0) {
            btn_commite.setBackgroundResource(R.drawable.rectangle_solide_c6_corner_5dp);
            btn_commite.setClickable(false);
        } else {
            btn_commite.setBackgroundResource(R.drawable.rectangle_solide_c3_corner_5dp);
            btn_commite.setClickable(true);
        }
    }

    private void requestToBackOrder() {
        // Exactly 11 characters are required; the content is not otherwise checked.
        if (et_phone.getText().length() != 11) {
            AppToastMgr.show(activity, "请输入正确的电话号码");
            return;
        }
        if (TextUtils.isEmpty(reasonId)) {
            AppToastMgr.show(activity, "请选择问题类型");
            return;
        }
        // userId is read from shared preferences with an empty default. The uploaded server paths
        // go as repeated imageList URL parameters, so only photos whose upload has already
        // finished are included.
        OkGo.<OrderBackBean>post("https://api.app.example/api/Order/OrderBack")
                .tag(this)
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("reasonId", reasonId)
                .params("orderID", orderId)
                .params("content", et_feed.getText().toString())
                .params("contacts", et_lianxi.getText().toString())
                .params("telephone", et_phone.getText().toString())
                .addUrlParams("imageList", upLoadImgList)
                .execute(new JsonCallback<OrderBackBean>() {

                    @Override
                    public void onSuccess(Response<OrderBackBean> response) {
                        OrderBackBean stringBean = response.body();
                        AppToastMgr.show(activity, stringBean.getMessage());
                        // The server message is shown in every case, and only codeState 1
                        // navigates, passing the returned record id.
                        if (stringBean.getCodeState() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("record_id", stringBean.getData().getRecordId());
                            gotoActivity(ReturnSucceedActivity.class, false, bundle);
                        }
                    }
                });
    }

    //上传图片
    private int upPosition = 0;

    private void requestUploadFile() {
        // The chain stops at the end of imgList or at an empty add-tile entry, and the else branch
        // hides any progress dialog left open.
        if (upPosition < imgList.size() && !TextUtils.isEmpty(imgList.get(upPosition))) {
            setProgressMsg("正在上传第" + (upPosition + 1) + "张图片");
            showProgress();
            File file = new File(imgList.get(upPosition));
            OkGo.<StringListBean>post("https://api.app.example/api/Index/UploadFile")
                    .params("file", file)
                    .execute(new JsonCallback<StringListBean>() {
                        @Override
                        public void onSuccess(Response<StringListBean> response) {
                            hideProgress();
                            StringListBean stringListBean = response.body();
                            // On success, each returned server path is recorded and the next photo
                            // is uploaded from this callback, so uploads run strictly one after
                            // another. Any other codeState ends the chain with upPosition
                            // unchanged, so the next photo selection retries from the same photo.
                            if (stringListBean.getCodeState() == 1) {
                                for (int i = 0; i < stringListBean.getData().size(); i++) {
                                    upLoadImgList.add(stringListBean.getData().get(i));
                                }
                                upPosition++;
                                requestUploadFile();
                            }
                        }

                        @Override
                        public void onError(Response<StringListBean> response) {
                            super.onError(response);
                            hideProgress();
                        }
                    });
        } else {
            hideProgress();
        }
    }

    //     获取问题
    private void requestGetReaonList() {
        OkGo.<GetReasonListBean>post("https://api.app.example/api/Index/GetReasonList")
                .execute(new JsonCallback<GetReasonListBean>() {
                    @Override
                    public void onSuccess(Response<GetReasonListBean> response) {
                        GetReasonListBean getReasonListBean = response.body();
                        if (getReasonListBean.getCodeState() == 1) {
                            // The reasons are appended to reasonList, and the picker is built only
                            // after data has arrived.
                            reasonList.addAll(getReasonListBean.getData());
                            initPick();
                        }
                    }
                });
    }

    private void initPick() {
        // An empty reason list leaves optionsPickerView null, which onClick checks before showing
        // it.
        if (reasonList.size() != 0) {
            optionsPickerView = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 is the index of the chosen row in reasonList; its id is what
                    // requestToBackOrder sends, and its name is shown in tv_feed.
                    reasonId = reasonList.get(options1).getId();
                    tv_feed.setText(reasonList.get(options1).getName());
                }
            }).setLayoutRes(R.layout.pick_comment, new CustomListener() {
                @Override
                public void customLayout(View v) {
                    //自定义布局中的控件初始化及事件处理
                    v.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionsPickerView.dismiss();
                        }
                    });
                    v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // returnData passes the current wheel position to onOptionsSelect
                            // before the picker closes, which is how reasonId gets set; cancelling
                            // only dismisses the picker and leaves the previous choice in place.
                            optionsPickerView.returnData();
                            optionsPickerView.dismiss();
                        }
                    });
                }
            }).isDialog(false).build();
            optionsPickerView.setPicker(reasonList);
        }
    }
}
