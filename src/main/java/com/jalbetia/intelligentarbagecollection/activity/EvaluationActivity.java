package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.log.AppLogMessageMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.FullGridView;
import com.selvenor.view.FullListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.AddCommentBean;
import com.jalbetia.intelligentarbagecollection.bean.GetOrderListBean;
import com.jalbetia.intelligentarbagecollection.bean.StringListBean;
import com.jalbetia.intelligentarbagecollection.bean.UpLoadEvaluationBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.setJsonUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交评论
 */

public class EvaluationActivity extends BaseActivity {
    private FullListView flv;
    private String orderId;
    private ArrayList<GetOrderListBean.DataBean.GoodsListBean> evaluationShopList;
    private int evaluationType;
    private TextView tv_release;
    private EditText et_errands;
    private LinearLayout ll_errands;
    private TextView release;
    private CommonAdapter commonAdapter;
    /**
     * One bean per goods row, at the same index as evaluationShopList. Each bean's image list ends
     * with an empty string while it holds fewer than 9 images; that empty entry is what the grid
     * shows as the add-photo button.
     */
    private ArrayList<UpLoadEvaluationBean> upLoadEvaluationBeenList = new ArrayList<>();
    /**
     * Holds the first one-placeholder list for each row. Each bean starts out holding that same
     * list object, until onActivityResult gives the bean a new list.
     */
    private ArrayList<ArrayList<String>> imgList = new ArrayList<>();
    /**
     * Index of the row that last opened the photo picker. It is set before selectPhoto and read by
     * onActivityResult and by every upload callback, so all of them work on one row at a time.
     */
    private int photoPosition = 0;
    /**
     * Index into the current batch of picked paths, naming the file being uploaded. It is reset to
     * 0 for each batch.
     */
    private int upPosition = 0;
    /**
     * Read from the "is_courier" extra. When it is empty or missing, the courier comment box is
     * hidden and requestAddComment adds no courier entry.
     */
    private String courierId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitleSize(18);
        title.setTitle(getString(R.string.post_evaluation));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flv = findViewById(R.id.flv);
        et_errands = findViewById(R.id.et_errands);
        tv_release = findViewById(R.id.tv_release);
        ll_errands = findViewById(R.id.ll_errands);
    }

    @Override
    protected void initData() {
        // The extras must be present, and "evaluation_shop" must be non-null, because its size
        // drives the loop below and every row lookup.
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getString("order_id");
        evaluationType = bundle.getInt("ecaluation_type");
        evaluationShopList = bundle.getParcelableArrayList("evaluation_shop");
        courierId = bundle.getString("is_courier");
        // The visibility set here is the condition requestAddComment checks before adding the
        // courier comment.
        if (TextUtils.isEmpty(courierId)) {
            ll_errands.setVisibility(View.GONE);
        } else {
            ll_errands.setVisibility(View.VISIBLE);
        }

        // Each bean starts with type "1", an empty courierId and content, and the image list [""],
        // so the row first shows only the add button. For an order with 3 items this gives 3 beans
        // and 3 one-element lists.
        for (int i = 0; i < evaluationShopList.size(); i++) {
            UpLoadEvaluationBean upLoadEvaluationBean = new UpLoadEvaluationBean();
            upLoadEvaluationBean.setGoodsId(evaluationShopList.get(i).getGoodsId());
            upLoadEvaluationBean.setType("1");
            upLoadEvaluationBean.setCourierId("");
            upLoadEvaluationBean.setContent("");
            ArrayList<String> strings = new ArrayList<>();
            strings.add("");
            imgList.add(strings);
            upLoadEvaluationBean.setImageList(imgList.get(i));
            upLoadEvaluationBeenList.add(upLoadEvaluationBean);
            ArrayList<String> strings1 = new ArrayList<>();
        }

        // Builds one row per item: image, name, a review text box and a nested grid of that item's
        // photos.
        commonAdapter = new CommonAdapter<GetOrderListBean.DataBean.GoodsListBean>(activity, R.layout.adapter_evaluation, evaluationShopList) {
            @Override
            protected void convert(ViewHolder viewHolder, GetOrderListBean.DataBean.GoodsListBean item, final int position) {
                GlideUtil.setImg(activity, item.getGoodsImage(), viewHolder.getView(R.id.iv_shop));
                viewHolder.setText(R.id.tv_shop_name, item.getGoodsName());
                final EditText et_evaluation = viewHolder.getView(R.id.et_evaluation);
                // The row position is stored on the field, and afterTextChanged compares the tag
                // against the position captured in this call before it writes to a bean.
                et_evaluation.setTag(position);
                et_evaluation.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only non-empty text is stored. The bean at this position is replaced by
                        // a new one that carries the text and reuses the existing image list
                        // object, so photos already chosen are kept.
                        if ((int) et_evaluation.getTag() == position && !TextUtils.isEmpty(et_evaluation.getText().toString())) {
                            UpLoadEvaluationBean upLoadEvaluationBean = new UpLoadEvaluationBean();
                            upLoadEvaluationBean.setGoodsId(evaluationShopList.get(position).getGoodsId());
                            upLoadEvaluationBean.setType("1");
                            upLoadEvaluationBean.setCourierId("");
                            upLoadEvaluationBean.setContent(et_evaluation.getText().toString());
                            upLoadEvaluationBean.setImageList(upLoadEvaluationBeenList.get(position).getImageList());
                            upLoadEvaluationBeenList.set(position, upLoadEvaluationBean);
                            AppLogMessageMgr.e("CommonAdapter:upLoadEvaluationBeenList.size()" + upLoadEvaluationBeenList.size());
                        }
                    }
                });

                FullGridView flv_img = viewHolder.getView(R.id.fgv);
                // The grid is bound to the bean's current image list object. The delete handler
                // edits that same list, so this inner adapter's refresh shows the change. When
                // onActivityResult swaps in a new list, the outer notifyDataSetChanged rebuilds
                // the row around it.
                CommonAdapter<String> imgAdapter = new CommonAdapter<String>(activity, R.layout.adapter_sleect_photo, upLoadEvaluationBeenList.get(position).getImageList()) {
                    @Override
                    protected void convert(ViewHolder viewHolder, final String item, final int position1) {
                        ImageView iv = viewHolder.getView(R.id.iv);
                        // An empty entry is the placeholder slot, so only the add button is shown
                        // for it.
                        if (TextUtils.isEmpty(item)) {
                            viewHolder.setVisible(R.id.iv_del, false);
                            viewHolder.setVisible(R.id.iv_add, true);
                            viewHolder.setVisible(R.id.iv, false);
                            viewHolder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(item)) {
                                        // count images already chosen for this item; at most 9 in total
                                        int noEmpeySize = 0;
                                        for (int i = 0; i < upLoadEvaluationBeenList.get(position).getImageList().size(); i++) {
                                            if (!TextUtils.isEmpty(upLoadEvaluationBeenList.get(position).getImageList().get(i))) {
                                                noEmpeySize += 1;
                                            }
                                        }
                                        // The row is recorded before the picker opens, so the
                                        // result and the uploads that follow land in this row. For
                                        // ["a","b",""] the count is 2, so the picker may return at
                                        // most 7 photos.
                                        photoPosition = position;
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
                                    // position1 is the index inside this grid and position is the
                                    // outer row. If the last image is removed, an empty
                                    // placeholder is added back so the add button remains.
                                    upLoadEvaluationBeenList.get(position).getImageList().remove(position1);
                                    if (upLoadEvaluationBeenList.get(position).getImageList().size() == 0) {
                                        upLoadEvaluationBeenList.get(position).getImageList().add("");
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }

                };
                flv_img.setAdapter(imgAdapter);
            }
        };
        flv.setAdapter(commonAdapter);
    }


    @Override
    protected void initEvent() {
        tv_release.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release:
                requestAddComment();
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_PHOTO:
                // If the picker returns no data, the row is left unchanged.
                if (data != null) {

                    // The "photos" extra is read as a list of local file paths.
                    ArrayList<String> paths = (ArrayList<String>) data.getExtras().getSerializable("photos");
                    UpLoadEvaluationBean upLoadEvaluationBean = new UpLoadEvaluationBean();
                    upLoadEvaluationBean.setGoodsId(evaluationShopList.get(photoPosition).getGoodsId());
                    upLoadEvaluationBean.setType("1");
                    upLoadEvaluationBean.setCourierId("");
                    upLoadEvaluationBean.setContent(upLoadEvaluationBeenList.get(photoPosition).getContent());
                    ArrayList<String> strings = new ArrayList<>();
                    // Keeps the row's existing non-empty entries, drops the placeholder and
                    // appends the new paths. For example, ["u1",""] plus [p1,p2] gives
                    // ["u1",p1,p2], and then [...,""] after the size check below.
                    for (int i = 0; i < upLoadEvaluationBeenList.get(photoPosition).getImageList().size(); i++) {
                        if (!TextUtils.isEmpty(upLoadEvaluationBeenList.get(photoPosition).getImageList().get(i))) {
                            strings.add(upLoadEvaluationBeenList.get(photoPosition).getImageList().get(i));
                        }
                    }
                    for (int i = 0; i < paths.size(); i++) {
                        strings.add(paths.get(i));
                    }

                    upLoadEvaluationBean.setImageList(strings);
                    upLoadEvaluationBeenList.set(photoPosition, upLoadEvaluationBean);
                    // The placeholder is added back only below 9 entries. selectPhoto was limited
                    // to 9 minus the existing count, so the total stays within 9.
                    if (strings.size() < 9) {
                        upLoadEvaluationBeenList.get(photoPosition).getImageList().add("");
                    }

                    // The batch starts at its first file. Until the uploads finish, the grid shows
                    // the local paths through file loading.
                    upPosition = 0;
                    requestUploadFile(paths);
                    commonAdapter.notifyDataSetChanged();
                    AppLogMessageMgr.e("onActivityResult:upLoadEvaluationBeenList.size()" + upLoadEvaluationBeenList.size());
                }
                break;
        }
    }

    // uploads the selected files one after another, starting at upPosition
    private void requestUploadFile(final ArrayList<String> imgList) {
        // The batch advances through callbacks rather than a loop: each successful upload
        // increments upPosition and calls this method again. Once past the end, the progress
        // dialog is hidden.
        if (upPosition < imgList.size()) {
            // The progress text shows a 1-based count of the image being uploaded.
            setProgressMsg("正在上传第" + (upPosition + 1) + "张图片");
            showProgress();
            File file = new File(imgList.get(upPosition));
            // Sends the single file at upPosition as the "file" form parameter. The result is
            // parsed into a StringListBean whose data holds the returned URLs.
            OkGo.<StringListBean>post("https://api.service.example/api/Index/UploadFile")
                    .params("file", file)
                    .execute(new JsonCallback<StringListBean>() {
                        @Override
                        public void onSuccess(Response<StringListBean> response) {
                            hideProgress();
                            StringListBean stringListBean = response.body();
                            // Only codeState 1 moves on. For any other code the batch stops here,
                            // with the progress dialog already hidden.
                            if (stringListBean.getCodeState() == 1) {
                                UpLoadEvaluationBean upLoadEvaluationBean = new UpLoadEvaluationBean();
                                upLoadEvaluationBean.setGoodsId(upLoadEvaluationBeenList.get(photoPosition).getGoodsId());
                                upLoadEvaluationBean.setType("1");
                                upLoadEvaluationBean.setCourierId("");
                                upLoadEvaluationBean.setContent(upLoadEvaluationBeenList.get(photoPosition).getContent());
                                // This is the row's own list object, edited in place and then set
                                // on the replacement bean.
                                ArrayList<String> strings = upLoadEvaluationBeenList.get(photoPosition).getImageList();

                                for (int j = 0; j < strings.size(); j++) {
                                    if (TextUtils.isEmpty(strings.get(j)) || !strings.get(j).contains("http://")) {
                                        strings.remove(j);
                                        j--;
                                    }
                                }
                                for (int i = 0; i < stringListBean.getData().size(); i++) {
                                    strings.add(stringListBean.getData().get(i));
                                }
                                if (strings.size() < 9) {
                                    strings.add("");
                                }
                                upLoadEvaluationBean.setImageList(strings);

                                upLoadEvaluationBeenList.set(photoPosition, upLoadEvaluationBean);
                                // Moves to the next picked path and starts its upload. This
                                // continues until every path in the batch has been handled.
                                upPosition++;
                                requestUploadFile(imgList);
                                AppLogMessageMgr.e("requestUploadFile:upLoadEvaluationBeenList.size()" + upLoadEvaluationBeenList.size());

                            }
                        }

                        @Override
                        public void onError(Response<StringListBean> response) {
                            super.onError(response);
                            hideProgress();
                        }
                    });
        }else{
            hideProgress();
        }
    }

    private void requestAddComment() {
        try {
            JSONObject object = new JSONObject();
            // The user id comes from shared preferences and defaults to "" when it is not stored.
            object.put("userId", AppSharePreferenceMgr.get(activity, "user_id", ""));
            object.put("orderId", orderId);
            // timeStamp, nonce, sign and appId are copied from the object setJsonUtil.getJson
            // returns, next to the user and order ids.
            JSONObject jsonHead = setJsonUtil.getJson();
            object.put("timeStamp", jsonHead.get("timeStamp"));
            object.put("nonce", jsonHead.get("nonce"));
            object.put("sign", jsonHead.get("sign"));
            object.put("appId", jsonHead.get("appId"));

            JSONArray jsonArray = new JSONArray();
            // One comment entry per goods row, in list order, whether or not text was entered for
            // it.
            for (int i = 0; i < upLoadEvaluationBeenList.size(); i++) {

                JSONObject goodsComment = new JSONObject();
                goodsComment.put("goodsId", upLoadEvaluationBeenList.get(i).getGoodsId());
                goodsComment.put("type", upLoadEvaluationBeenList.get(i).getType());
                goodsComment.put("courierId", upLoadEvaluationBeenList.get(i).getCourierId());
                goodsComment.put("content", upLoadEvaluationBeenList.get(i).getContent());

                JSONArray goodsImages = new JSONArray();
                for (int j = 0; j < upLoadEvaluationBeenList.get(i).getImageList().size(); j++) {

                    if (!TextUtils.isEmpty(upLoadEvaluationBeenList.get(i).getImageList().get(j)) && upLoadEvaluationBeenList.get(i).getImageList().get(j).contains("http://")) {
                        goodsImages.put(upLoadEvaluationBeenList.get(i).getImageList().get(j));
                    }

                }
                goodsComment.put("imageList", goodsImages);

                jsonArray.put(goodsComment);

            }
            // The courier entry is added only when its box is shown and non-empty. It has an empty
            // goodsId, type "1" and an empty image array.
            if (ll_errands.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(et_errands.getText().toString())) {
                JSONObject courierComment = new JSONObject();
                courierComment.put("goodsId", "");
                courierComment.put("type", "1");
                courierComment.put("courierId", courierId);
                courierComment.put("content", et_errands.getText().toString());
                courierComment.put("imageList", new JSONArray());
                jsonArray.put(courierComment);
            }

            object.put("commentList", jsonArray);
            // Sends the whole object as a JSON request body.
            OkGo.<AddCommentBean>post("https://api.service.example/api/Order/AddComment").upJson(object).execute(new JsonCallback<AddCommentBean>() {
                @Override
                public void onSuccess(Response<AddCommentBean> response) {
                    AddCommentBean addCommentBean = response.body();
                    // codeState 1 returns RESULT_OK with an empty intent and closes the screen.
                    // Any other code leaves the screen open and shows no message.
                    if (addCommentBean.getCodeState() == 1) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
