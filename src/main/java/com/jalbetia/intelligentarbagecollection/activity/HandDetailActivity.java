/*
 * Shows one second-hand good, loaded by the id passed in the starting intent's "good_id" extra,
 * and lets the viewer either order it or, if they own it, edit it. requestGetSecondHandGoodsList
 * fills the text views, the image list behind the adapter and dataBean, which the image click, the
 * order button and the edit action then reuse. The same request runs again when the order screen
 * returns a result intent or when a "hang_issue" broadcast arrives. Each of those paths clears
 * imgList first, because the request appends to it.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.EscapeUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetSecondHandGoodsBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class HandDetailActivity extends BaseActivity {
    private TextView tv_name, tv_tel, tv_title, tv_time, tv_content, tv_address, tv_total, tv_sure;
    private RecyclerView rv;
    private CommonAdapter commonAdapter;
    /**
     * Same list instance handed to the adapter, so addAll followed by notifyDataSetChanged is
     * enough to show new images.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    private String goodId;
    private TitleBar title;
    /**
     * Request code for the order screen; onActivityResult matches on it to decide whether to
     * reload.
     */
    private final int WRITE_ORDER = 321;
    /**
     * Last successfully loaded goods. It stays null until the first response with codeState 1.
     */
    private GetSecondHandGoodsBean.DataBean dataBean;
    /**
     * Guards title.addAction so that reloads, which rerun the owner check, add the edit action to
     * the title bar only once.
     */
    private boolean isFirst = true;
    private static final int LOGIN_CODE = 123;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        title = findViewById(R.id.title);
        title.setTitle(getString(R.string.second_hand_transactions));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_name = findViewById(R.id.tv_name);
        tv_tel = findViewById(R.id.tv_tel);
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        tv_content = findViewById(R.id.tv_content);
        tv_address = findViewById(R.id.tv_address);
        tv_total = findViewById(R.id.tv_total);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setFocusable(false);
        // Each row loads one image URL. Tapping any image opens ImgActivity with the whole image
        // list rather than the tapped one. The list is copied into an ArrayList because
        // Bundle.putStringArrayList only accepts that type.
        commonAdapter = new CommonAdapter<String>(activity, R.layout.adapter_iv_high_350dp_width_math, imgList) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                GlideUtil.setImg(activity, s, holder.getView(R.id.iv));
                holder.setOnClickListener(R.id.iv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(dataBean.getImageList());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("img_list", list);
                        gotoActivity(ImgActivity.class, false, bundle);
                    }
                });
            }
        };
        rv.setAdapter(commonAdapter);
        tv_sure = findViewById(R.id.tv_sure);
    }

    @Override
    protected void initData() {
        // The starting intent must carry extras; if getExtras() returned null this line would
        // throw.
        goodId = getIntent().getExtras().getString("good_id");
        requestGetSecondHandGoodsList();
    }

    @Override
    protected void initEvent() {
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // The "is_Login" preference defaults to false, so a missing value is treated as
                // not logged in and sends the user to login instead of ordering.
                if (!(boolean) AppSharePreferenceMgr.get(activity, "is_Login", false)) {
                    gotoActivity(LoginActivity.class, new Bundle(), LOGIN_CODE);
                    return;
                }
                Bundle bundle = new Bundle();
                // The loaded bean is passed as a Serializable so the order screen works on the
                // same goods data shown here.
                bundle.putSerializable("second_hand_goods", dataBean);
                gotoActivity(HandWriteOrderActivity.class, bundle, WRITE_ORDER);
                break;
        }
    }

    private void requestGetSecondHandGoodsList() {
        showProgress();
        OkGo.<GetSecondHandGoodsBean>post("https://api.example/api/Secondhand/GetSecondhandGoods")
                .params("id", goodId)
                .execute(new JsonCallback<GetSecondHandGoodsBean>() {
                    @Override
                    public void onSuccess(Response<GetSecondHandGoodsBean> response) {
                        hideProgress();
                        GetSecondHandGoodsBean body = response.body();
                        // Only codeState 1 updates the screen; any other code leaves the previous
                        // content unchanged.
                        if (body.getCodeState() == 1) {
                            dataBean = body.getData();
                            // The "" + prefix turns each value into a String for setText; a null
                            // value would display as "null".
                            tv_title.setText("" + body.getData().getName());
                            // Keeps the first ten characters, for example "YYYY-MM-DD hh:mm:ss"
                            // becomes "YYYY-MM-DD". A shorter string would throw
                            // StringIndexOutOfBoundsException.
                            tv_time.setText("" + body.getData().getShowTime().substring(0, 10));
                            tv_address.setText("" + body.getData().getAddress());
                            tv_name.setText("" + body.getData().getOwnerName());
                            tv_tel.setText("" + body.getData().getOwnerTelephone());
                            // Appends rather than replaces, which is why every reload path clears
                            // imgList before calling this method.
                            imgList.addAll(body.getData().getImageList());
                            commonAdapter.notifyDataSetChanged();
                            // Content passes through EscapeUtils.unescape before display, the same
                            // as when HandIssueActivity prefills its content field.
                            tv_content.setText(EscapeUtils.unescape("" + body.getData().getContent()));
                            tv_total.setText("" + body.getData().getIntegral());
                            // The owner of the goods gets an edit action instead of the order button
                            if (body.getData().getUserId().equals(AppSharePreferenceMgr.get(activity, "user_id", ""))) {
                                if (isFirst) {
                                    isFirst = false;
                                    title.addAction(new TitleBar.TextAction(getString(R.string.the_editor)) {
                                        @Override
                                        public void performAction(View view) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("second_hand_goods", dataBean);
                                            gotoActivity(HandIssueActivity.class, false, bundle);
                                        }
                                    });
                                }
                                // GONE also removes the button's space from the layout. The else
                                // branch restores it, because a reload may follow a change of
                                // owner check result.
                                tv_sure.setVisibility(View.GONE);
                            } else {
                                tv_sure.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WRITE_ORDER:
                // Reloads only when the order screen returned an intent; resultCode is not
                // checked.
                if (data != null) {
                    imgList.clear();
                    requestGetSecondHandGoodsList();
                }
                break;
        }
    }

    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // "hang_issue" is the code HandIssueActivity broadcasts after a successful save, so edits
        // made there are re-fetched here.
        if (identifyCode.equals("hang_issue")) {
            imgList.clear();
            requestGetSecondHandGoodsList();
        }
    }
}
