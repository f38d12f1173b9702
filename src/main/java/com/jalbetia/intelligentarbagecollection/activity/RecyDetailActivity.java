/*
 * Shows one service station, fetched by its station_id extra: its name, contact details and
 * address, a panel for one bin at a time, and a list of the points earned per kg for each waste
 * type. getStationInfo fills canListBeen and integralListBeen from the response. The bin panel
 * starts at index 0. The left and right arrows move selectPosition one step within the list and
 * redraw the fill percentage, current weight, image, name, full count, total weight and wave
 * progress of that bin. The panel is hidden when the station has no bins.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.log.AppLogMessageMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.screen.DensityUtils;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.SpannableStringUtils;
import com.selvenor.view.FullListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetStationInfobean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.view.WaveProgressView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

public class RecyDetailActivity extends BaseActivity {

    private TitleBar title;
    private TextView tv_kg;
    private TextView tv_content;
    private TextView tv_full_count;
    private TextView tv_rest_valume;
    private ImageView iv_left;
    private ImageView iv_right;
    private FullListView flv;
    private CommonAdapter commonAdapter;
    private String stationId;
    private TextView tv_principal;
    private TextView tv_tell;
    private TextView tv_location;
    /**
     * Backing list of commonAdapter. It is filled in place with addAll, so the adapter, which was
     * built with this same list object, sees the rows after notifyDataSetChanged. Replacing the
     * list object would cut it off from the adapter.
     */
    private ArrayList<GetStationInfobean.DataBean.IntegralListBean> integralListBeen = new ArrayList<>();
    /**
     * The station's bins in the order the server sends them; selectPosition indexes into this
     * list.
     */
    private ArrayList<GetStationInfobean.DataBean.CanListBean> canListBeen = new ArrayList<>();
    private RelativeLayout rl;
    private ImageView iv_type;
    private TextView tv_type;
    private WaveProgressView waveView;
    /**
     * Index of the bin shown in the panel. The arrow checks keep it between 0 and
     * canListBeen.size() - 1, and it starts at 0 to match the first bin drawn after loading.
     */
    private int selectPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recy_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        title = findViewById(R.id.title);
        title.setTitle(getString(R.string.intelligent_community_service_station));
        title.setTitleColor(ContextCompat.getColor(activity, R.color.c1));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl = findViewById(R.id.rl);
        iv_type = findViewById(R.id.iv_type);
        tv_type = findViewById(R.id.tv_type);
        waveView = findViewById(R.id.waveView);
        tv_kg = findViewById(R.id.tv_kg);
        tv_content = findViewById(R.id.tv_content);
        tv_full_count = findViewById(R.id.tv_full_count);
        tv_rest_valume = findViewById(R.id.tv_rest_valume);
        iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);
        flv = findViewById(R.id.flv);
        tv_principal = findViewById(R.id.tv_principal);
        tv_tell = findViewById(R.id.tv_tell);
        tv_location = findViewById(R.id.tv_location);
        // Each row shows the type image, the type name and its points per kg; for example, an
        // integral of 5 is shown as "5积分/kg".
        commonAdapter = new CommonAdapter<GetStationInfobean.DataBean.IntegralListBean>(activity,
                R.layout.adapter_recy_detail,
                integralListBeen) {
            @Override
            protected void convert(ViewHolder viewHolder, GetStationInfobean.DataBean.IntegralListBean item, int position) {
                ImageView imageView = viewHolder.getView(R.id.iv_head);
                GlideUtil.setImg(activity, item.getImagePath(), imageView);
                viewHolder.setText(R.id.tv_name, item.getTypeName());
                viewHolder.setText(R.id.tv_total, item.getIntegral() + "积分/kg");
            }
        };
        flv.setAdapter(commonAdapter);
    }

    @Override
    protected void initData() {
        // The intent must carry extras with "station_id", because getExtras() is used without a
        // check. Loading starts at once, and the views fill in when the response arrives.
        stationId = getIntent().getExtras().getString("station_id");
        getStationInfo();
    }

    @Override
    protected void initEvent() {
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // At index 0 there is no earlier bin, so only a toast is shown and selectPosition
                // does not change.
                if (selectPosition == 0) {
                    AppToastMgr.show(activity, getString(R.string.is_the_first_bin));
                } else {
                    // With three bins and the panel on index 2, one tap moves to index 1 and
                    // redraws every field from that bin. These drawing steps repeat the ones in
                    // the right-arrow branch and in getStationInfo, so any change to the panel
                    // must be made in all three places.
                    selectPosition = selectPosition - 1;
                    tv_kg.setText(canListBeen.get(selectPosition).getProportion() + "%");
                    tv_content.setText(canListBeen.get(selectPosition).getCurrentVolume() + "kg");
                    GlideUtil.setImg(activity, canListBeen.get(selectPosition).getImagePath(), iv_type);
                    tv_type.setText(canListBeen.get(selectPosition).getName());
                    // The font size from setFontSize is set right after the count segment, and the
                    // label follows on a new line below it.
                    tv_full_count.setText(SpannableStringUtils.getBuilder()
                            .append(canListBeen.get(selectPosition).getFullCount() + "次")
                            .setFontSize(DensityUtils.dp2px(activity, 15)).
                                    append("\n满仓次数").create());
                    tv_rest_valume.setText(SpannableStringUtils.getBuilder()
                            .append(canListBeen.get(selectPosition).getTotalWeight() + "kg")
                            .setFontSize(DensityUtils.dp2px(activity, 15)).
                                    append("\n" + getString(R.string.cumulative_recovery)).create());
                    // The cast to int drops any fractional part of the proportion before it
                    // becomes the wave's progress; if the proportion is 67.9, the wave gets 67.
                    waveView.setProgress((int) canListBeen.get(selectPosition).getProportion());
                    AppLogMessageMgr.e("CurrentVolume" + canListBeen.get(selectPosition).getCurrentVolume());
                    AppLogMessageMgr.e("Volume" + canListBeen.get(selectPosition).getVolume());
                    AppLogMessageMgr.e("progress" + progress);

                }
                break;
            case R.id.iv_right:
                // also covers an empty bin list, where there is no next bin
                if (selectPosition >= canListBeen.size() - 1) {
                    // With three bins the last index is 2, so a tap on index 2 shows this toast.
                    // The >= comparison also stops any index past the end.
                    AppToastMgr.show(activity, getString(R.string.is_the_last_a_trash_can));
                } else {
                    // Moves one step forward. The bound check above guarantees the new index is
                    // still inside canListBeen.
                    selectPosition = selectPosition + 1;
                    tv_kg.setText(canListBeen.get(selectPosition).getProportion() + "%");
                    tv_content.setText(canListBeen.get(selectPosition).getCurrentVolume() + "kg");
                    GlideUtil.setImg(activity, canListBeen.get(selectPosition).getImagePath(), iv_type);
                    tv_type.setText(canListBeen.get(selectPosition).getName());
                    tv_full_count.setText(SpannableStringUtils.getBuilder()
                            .append(canListBeen.get(selectPosition).getFullCount() + "次")
                            .setFontSize(DensityUtils.dp2px(activity, 15)).
                                    append("\n满仓次数").create());
                    tv_rest_valume.setText(SpannableStringUtils.getBuilder()
                            .append(canListBeen.get(selectPosition).getTotalWeight() + "kg")
                            .setFontSize(DensityUtils.dp2px(activity, 15)).
                                    append("\n" + getString(R.string.cumulative_recovery)).create());
                    waveView.setProgress((int) canListBeen.get(selectPosition).getProportion());
                    AppLogMessageMgr.e("CurrentVolume" + canListBeen.get(selectPosition).getCurrentVolume());
                    AppLogMessageMgr.e("Volume" + canListBeen.get(selectPosition).getVolume());
                    AppLogMessageMgr.e("progress" + progress);
                }
                break;
        }
    }

    private void getStationInfo() {
        // Called once from initData. A successful response is appended to canListBeen and
        // integralListBeen without clearing them first. This callback overrides only onSuccess, so
        // failures are handled only by JsonCallback itself.
        OkGo.<GetStationInfobean>post("https://api.service.example/api/Dustbin/GetStationInfo")
                .params("id", stationId)
                .execute(new JsonCallback<GetStationInfobean>() {
                    @Override
                    public void onSuccess(Response<GetStationInfobean> response) {
                        GetStationInfobean getStationInfobean = response.body();
                        // Any codeState other than 1 leaves every view in its initial state.
                        if (getStationInfobean.getCodeState() == 1) {
                            title.setTitle("" + getStationInfobean.getData().getName());
                            canListBeen.addAll(getStationInfobean.getData().getCanList());
                            // The panel is drawn from index 0, which matches the starting
                            // selectPosition. With no bins the panel is hidden instead.
                            if (canListBeen.size() > 0) {
                                rl.setVisibility(View.VISIBLE);
                                tv_kg.setText(canListBeen.get(0).getProportion() + "%");
                                tv_content.setText(canListBeen.get(0).getCurrentVolume() + "kg");
                                GlideUtil.setImg(activity, canListBeen.get(0).getImagePath(), iv_type);
                                tv_type.setText(canListBeen.get(0).getName());
                                tv_full_count.setText(SpannableStringUtils.getBuilder()
                                        .append(canListBeen.get(0).getFullCount() + "次")
                                        .setFontSize(DensityUtils.dp2px(activity, 15)).
                                                append("\n满仓次数").create());
                                tv_rest_valume.setText(SpannableStringUtils.getBuilder()
                                        .append(canListBeen.get(0).getTotalWeight() + "kg")
                                        .setFontSize(DensityUtils.dp2px(activity, 15)).
                                                append("\n" + getString(R.string.cumulative_recovery)).create());
                                waveView.setProgress((int) canListBeen.get(0).getProportion());
                                AppLogMessageMgr.e("CurrentVolume" + canListBeen.get(selectPosition).getCurrentVolume());
                                AppLogMessageMgr.e("Volume" + canListBeen.get(selectPosition).getVolume());
                                AppLogMessageMgr.e("progress" + progress + "");
                            } else {
                                rl.setVisibility(View.GONE);
                            }
                            // Principal and telephone are joined to "" so that values which are
                            // not strings still show as text.
                            tv_principal.setText("" + getStationInfobean.getData().getPrincipal());
                            tv_tell.setText("" + getStationInfobean.getData().getTelephone());
                            tv_location.setText(getStationInfobean.getData().getAddress());
                            // Points rows are added to the adapter's own list, and the adapter is
                            // then told to redraw them.
                            integralListBeen.addAll(getStationInfobean.getData().getIntegralList());
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


}
