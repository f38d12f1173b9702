/*
 * Form for publishing a new second-hand good or editing an existing one. Without extras it starts
 * with only the add-photo tile and fetches the user's default address; with extras it prefills
 * from one of two bean types, chosen by "second_hand_goods_type". imgList drives the grid and
 * holds remote URLs, local paths and the empty add tile. upLoadImgList holds the server URLs that
 * are actually submitted. Picked photos are added as local paths and then uploaded one at a time
 * from upPosition, each returned URL being appended to upLoadImgList. Saving posts the form,
 * broadcasts "hang_issue" and finishes.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.AppStringUtils;
import com.selvenor.util.EscapeUtils;
import com.selvenor.view.FullGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.GetSecondHandGoodsBean;
import com.jalbetia.intelligentarbagecollection.bean.GetSecondHandGoodsListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetUserDefaultAddressBean;
import com.jalbetia.intelligentarbagecollection.bean.StringListBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HandIssueActivity extends BaseActivity {
    private TextView tv_content_num, tv_address, tv_price, tv_release, tv_total;
    private ImageView iv_sub, iv_add;
    private EditText tv_title, tv_content;
    private FullGridView fgv;
    private CommonAdapter commonAdapter;
    /**
     * Grid data: remote image URLs or local file paths, plus an empty string that renders as the
     * add-photo tile.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Changed in steps of 1 by the plus and minus buttons, or loaded from the edited goods.
     */
    private double price = 0;
    private String longitude = "";
    private String latitude = "";
    private String cityName = "";
    private final int CITY_CODE = 1;
    /**
     * Filled only when "second_hand_goods_type" is 1.
     */
    private GetSecondHandGoodsListBean.DataBean bean;
    /**
     * Filled for any other type value. Being non-null is also what makes a successful save call
     * setResult.
     */
    private GetSecondHandGoodsBean.DataBean dataBean;
    /**
     * Server URLs sent as imageList on save. isRelease requires at least one, so picked photos
     * count only once their upload has succeeded.
     */
    private ArrayList<String> upLoadImgList = new ArrayList<>();
    /**
     * Stays -1 when there are no extras. Only the value 1 selects the list bean branch.
     */
    private int secondHandType = -1;
    /**
     * Empty for a new good; set to the edited good's id and sent as goodsId.
     */
    private String goodId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_issue;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.release_of_second_hand_goods));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_content_num = findViewById(R.id.tv_content_num);
        tv_address = findViewById(R.id.tv_address);
        iv_sub = findViewById(R.id.iv_sub);
        tv_price = findViewById(R.id.tv_price);
        iv_add = findViewById(R.id.iv_add);
        tv_release = findViewById(R.id.tv_release);
        tv_total = findViewById(R.id.tv_total);
        fgv = findViewById(R.id.fgv);
        fgv.setFocusable(false);
        commonAdapter = new CommonAdapter<String>(activity, R.layout.adapter_sleect_photo, imgList) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                ImageView iv = viewHolder.getView(R.id.iv);
                // An empty entry is the "add photo" placeholder
                if (TextUtils.isEmpty(item)) {
                    viewHolder.setVisible(R.id.iv_del, false);
                    viewHolder.setVisible(R.id.iv_add, true);
                    viewHolder.setVisible(R.id.iv, false);
                    viewHolder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(item)) {
                                // The picker limit is nine minus the real images. For example,
                                // three images plus the tile gives selectPhoto(6).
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
                    if (item.contains("http://")) {
                        GlideUtil.setImg(activity, item, iv);
                    } else {
                        GlideUtil.setFileImg(activity, item, iv);
                    }
                    viewHolder.setVisible(R.id.iv_del, true);
                    viewHolder.setVisible(R.id.iv_add, false);
                    viewHolder.setVisible(R.id.iv, true);
                    viewHolder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the same index from both lists, but from upLoadImgList only
                            // when it is long enough and holds a non-empty value there. For
                            // example, with imgList [a, b, ""] and upLoadImgList [ua, ub],
                            // deleting position 1 leaves [a, ""] and [ua].
                            imgList.remove(position);
                            if (upLoadImgList.size() > position) {
                                if (!TextUtils.isEmpty(upLoadImgList.get(position))) {
                                    upLoadImgList.remove(position);
                                }
                            }
                            // Puts the add tile back if the deletion emptied the grid.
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
    }

    @Override
    protected void initData() {
        if (getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when the key is absent, which falls through to the detail
            // bean branch.
            secondHandType = getIntent().getExtras().getInt("second_hand_goods_type");
            if (secondHandType == 1) {
                bean = (GetSecondHandGoodsListBean.DataBean) getIntent().getExtras().getSerializable("second_hand_goods");
                tv_title.setText("" + bean.getName());
                tv_content.setText(EscapeUtils.unescape("" + bean.getContent()));
                tv_address.setText("" + bean.getAddress());
                // Existing images go into both lists: they are displayed and also count as already
                // uploaded. The add tile then goes only into imgList.
                imgList.addAll(bean.getImageList());
                upLoadImgList.addAll(bean.getImageList());
                imgList.add("");
                commonAdapter.notifyDataSetChanged();
                // Initial counter for the prefilled content, shown as its length over the 500
                // limit; the text watcher keeps it updated afterwards.
                tv_content_num.setText(tv_content.getText().length() + "/500字");
                price = bean.getPrice();
                tv_price.setText(AppStringUtils.subZeroAndDot("" + price));
                goodId = bean.getGoodsId();
                longitude = bean.getLongitude();
                latitude = bean.getLatitude();
            } else {
                dataBean = (GetSecondHandGoodsBean.DataBean) getIntent().getExtras().getSerializable("second_hand_goods");
                tv_title.setText("" + dataBean.getName());
                tv_content.setText(EscapeUtils.unescape("" + dataBean.getContent()));
                tv_address.setText("" + dataBean.getAddress());
                imgList.addAll(dataBean.getImageList());
                upLoadImgList.addAll(dataBean.getImageList());
                imgList.add("");
                commonAdapter.notifyDataSetChanged();
                tv_content_num.setText(tv_content.getText().length() + "/500字");
                price = dataBean.getPrice();
                tv_price.setText(AppStringUtils.subZeroAndDot("" + price));
                goodId = dataBean.getGoodsId();
                longitude = dataBean.getLongitude();
                latitude = dataBean.getLatitude();
            }
        } else {
            // A new good starts with just the add tile. The default address request fills the
            // address, coordinates and cityName.
            imgList.add("");
            requestGetUserDefaultAddress();
        }
        // Shows the note with an empty value until requestGetInfoConfig fills in the configured
        // number.
        tv_total.setText(getString(R.string.note_every_successful_release_of_second_hand_replacement_charge_integral_information, ""));
        requestGetInfoConfig();
    }

    @Override
    protected void initEvent() {
        tv_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tv_content.getText().length() == 0) {
                    tv_content_num.setText("0/500字");
                } else {
                    tv_content_num.setText(tv_content.getText().length() + "/500字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv_sub.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_release.setOnClickListener(this);
        tv_address.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sub:
                // Decrement is refused only when the price is exactly zero.
                if (price == 0) {
                    AppToastMgr.show(activity, getString(R.string.the_price_cannot_be_less_than_zero));
                    return;
                }
                price--;
                tv_price.setText(AppStringUtils.subZeroAndDot("" + price));
                break;
            case R.id.iv_add:
                price++;
                tv_price.setText(AppStringUtils.subZeroAndDot("" + price));
                break;
            case R.id.tv_release:
                if (isRelease()) {
                    requestSaveSecondHandGoods();
                }
                break;
            case R.id.tv_address:
                // Opens the address picker under CITY_CODE; the chosen address comes back through
                // onActivityResult.
                gotoActivity(AddressManageActivity.class, new Bundle(), CITY_CODE);
                break;
        }
    }

    /**
     * Checks run in order (title, content, at least one uploaded image URL, address). Only the
     * first failing check shows a toast, and the method returns true only if all pass.
     */
    private boolean isRelease() {
        boolean is_release = false;
        if (TextUtils.isEmpty(tv_title.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_name_title_issued_second_hand_goods));
        } else if (TextUtils.isEmpty(tv_content.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_second_hand_goods_replacement_content));
        } else if (upLoadImgList.size() == 0) {
            AppToastMgr.show(activity, getString(R.string.please_upload_the_second_hand_replacement_goods_photos));
        } else if (TextUtils.isEmpty(tv_address.getText().toString())) {
            AppToastMgr.show(activity, getString(R.string.please_enter_the_host_address));
        } else {
            is_release = true;
        }
        return is_release;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CITY_CODE:
                if (data != null) {
                    // The address text joins area, address and detail. Coordinates come from
                    // separate extras, and cityName is left as it was.
                    GetUserAddressListBean.DataBean dataBean = (GetUserAddressListBean.DataBean) data.getSerializableExtra("address_all");
                    tv_address.setText(dataBean.getAreaName() + dataBean.getAddress() + dataBean.getDetail());
                    longitude = data.getStringExtra("longitude");
                    latitude = data.getStringExtra("latitude");
                }
                break;
            // Result of the photo picker
            case REQUEST_SELECT_PHOTO:
                if (data != null) {
                    // Removes the empty tile before appending new paths so that the tile can be
                    // re-added at the end.
                    for (int i = 0; i < imgList.size(); i++) {
                        if (TextUtils.isEmpty(imgList.get(i))) {
                            imgList.remove(i);
                        }
                    }
                    // The picker returns its selected file paths as a serializable list under
                    // "photos".
                    List<String> paths = (List<String>) data.getExtras().getSerializable("photos");
                    for (int i = 0; i < paths.size(); i++) {
                        imgList.add(paths.get(i));
                    }
                    // The add tile is re-added only while there are fewer than nine entries.
                    if (imgList.size() < 9) {
                        imgList.add("");
                    }
                    // Assumes the first upLoadImgList.size() entries of imgList are already
                    // uploaded, so uploading starts at the first new path. For example, with two
                    // uploaded URLs and three picks, imgList becomes [u1, u2, p1, p2, p3, ""] and
                    // upPosition 2 points at p1.
                    upPosition = upLoadImgList.size();
                    requestUploadFile();
                    commonAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void requestSaveSecondHandGoods() {
        // All fields are sent as form params, except imageList, which OkGo's addUrlParams adds to
        // the query string with one value per URL.
        OkGo.<GetSecondHandGoodsBean>post("https://api.example/api/Secondhand/SaveSecondhandGoods")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("goodsId", goodId)
                .params("name", tv_title.getText().toString())
                .params("content", tv_content.getText().toString())
                .params("address", tv_address.getText().toString())
                .params("longitude", longitude)
                .params("latitude", latitude)
                .params("cityName", cityName)
                .params("price", price)
                .addUrlParams("imageList", upLoadImgList)
                .execute(new JsonCallback<GetSecondHandGoodsBean>() {
                    @Override
                    public void onSuccess(Response<GetSecondHandGoodsBean> response) {
                        GetSecondHandGoodsBean body = response.body();
                        if (body.getCodeState() == 1) {
                            // The result intent is set only when editing from a detail bean.
                            if (dataBean != null) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                            }
                            AppToastMgr.show(activity, "发布成功");
                            // HandDetailActivity listens for this code to clear its images and
                            // reload the goods.
                            sendCommonBroadcast("hang_issue");
                            finish();
                        } else {
                            AppToastMgr.show(activity, body.getMessage());
                        }
                    }
                });
    }

    private void requestGetUserDefaultAddress() {
        OkGo.<GetUserDefaultAddressBean>post("https://api.example/api/User/GetUserDefaultAddress")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(activity, "token", ""))
                .execute(new JsonCallback<GetUserDefaultAddressBean>() {
                    @Override
                    public void onSuccess(Response<GetUserDefaultAddressBean> response) {
                        GetUserDefaultAddressBean body = response.body();
                        if (body.getCodeState() == 1) {
                            // cityName is set only here, so an edited good is saved with an empty
                            // cityName.
                            cityName = body.getData().getCityName();
                            tv_address.setText(body.getData().getAreaName() + body.getData().getAddress() + body.getData().getDetail());
                            longitude = body.getData().getLongitude();
                            latitude = body.getData().getLatitude();
                        }
                    }
                });
    }

    /**
     * Index into imgList of the next image to upload.
     */
    private int upPosition = 0;

    // Uploads the picked images one after another, starting at upPosition
    private void requestUploadFile() {
        // The chain stops when upPosition passes the end of imgList or reaches the empty tile.
        // Since the tile is last, stopping there means all new paths are done.
        boolean hasImageToUpload = false;
        if (upPosition < imgList.size() && !TextUtils.isEmpty(imgList.get(upPosition))) {
            hasImageToUpload = true;
        }
        if (hasImageToUpload) {
            // The progress message counts from 1, so upPosition 2 shows image 3.
            setProgressMsg("正在上传第" + (upPosition + 1) + "张图片");
            showProgress();
            File file = new File(imgList.get(upPosition));
            OkGo.<StringListBean>post("https://api.example/api/Index/UploadFile")
                    .params("file", file)
                    .execute(new JsonCallback<StringListBean>() {
                        @Override
                        public void onSuccess(Response<StringListBean> response) {
                            hideProgress();
                            StringListBean stringListBean = response.body();
                            if (stringListBean.getCodeState() == 1) {
                                // Every URL the server returns is appended. The next upload starts
                                // only after this one succeeds, which keeps upLoadImgList in the
                                // same order as imgList.
                                for (int i = 0; i < stringListBean.getData().size(); i++) {
                                    upLoadImgList.add(stringListBean.getData().get(i));
                                }
                                // The chain advances only on codeState 1. Any other code stops it
                                // with upPosition unchanged.
                                upPosition += 1;
                                requestUploadFile();
                            }
                        }

                        @Override
                        public void onError(Response<StringListBean> response) {
                            super.onError(response);
                            // A failed upload ends the chain. The next photo pick recomputes
                            // upPosition from upLoadImgList.size().
                            hideProgress();
                        }
                    });
        } else {
            hideProgress();
        }
    }

    private void requestGetInfoConfig() {
        // Fetches the configured secondary integral for the note shown under the form.
        OkGo.<GetInfoConfigBean>post("https://api.example/api/Index/GetInfoConfig")
                .execute(new JsonCallback<GetInfoConfigBean>() {
                    @Override
                    public void onSuccess(Response<GetInfoConfigBean> response) {
                        GetInfoConfigBean body = response.body();
                        if (body.getCodeState() == 1) {
                            // Replaces the empty placeholder from initData with the configured
                            // value.
                            tv_total.setText(getString(R.string.note_every_successful_release_of_second_hand_replacement_charge_integral_information, AppStringUtils.subZeroAndDot("" + body.getData().getSecondaryIntegral())));
                        }
                    }
                });
    }
}
