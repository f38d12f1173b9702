/*
 * Shows the signed-in user's own second-hand goods as a paged list with pull-to-refresh and
 * load-more, and lets the user edit, delete or publish items. Nothing is loaded until a single
 * high-accuracy location fix reaches onLocationChanged, which stores latitude and longitude as
 * strings for every later list request. All list requests share pageIndex and secondList. A
 * refresh, a successful delete and a "hang_issue" broadcast each reset to page 1 and clear the
 * list before fetching again, while load-more appends. Deleting goes through a confirmation popup
 * whose buttons arrive in onClick, with the chosen item's id carried over in goodsId.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.log.AppLogMessageMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetSecondHandGoodsListBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Implements the popup view hook getChildView and the location callback onLocationChanged, so both
 * the popup and the location client report back to this activity.
 */
public class MyHandActivity extends BaseActivity implements CommonPopupWindow.ViewInterface, AMapLocationListener {

    private RecyclerView rv;
    private CommonAdapter commonAdapter;
    private ArrayList<String> strings = new ArrayList<>();
    private RefreshLayout mRefreshLayout;
    private LinearLayout activity_my_hand;
    private ClassicsHeader mClassicsHeader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_hand;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        activity_my_hand = findViewById(R.id.activity_my_hand);

        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.i_used));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.addAction(new TitleBar.TextAction(getString(R.string.release_of_second_hand)) {
            @Override
            public void performAction(View view) {
                gotoActivity(HandIssueActivity.class);
            }
        });
        title.setActionTextColor(ContextCompat.getColor(activity, R.color.c6));
        mRefreshLayout = findViewById(R.id.smartLayout);

        Random random = new Random();
        // A random offset below 604800000 ms is subtracted from the current time, so the refresh
        // header starts with a last-update time some way in the past.
        int deta = random.nextInt(604800000);
        //经典刷新头
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is bound directly to secondList, so changes to that list only appear after
        // notifyDataSetChanged. Each row gets edit and delete handlers plus image, name, points,
        // address and state text.
        commonAdapter = new CommonAdapter<GetSecondHandGoodsListBean.DataBean>(activity, R.layout.adapter_my_hand, secondList) {
            @Override
            protected void convert(ViewHolder holder, final GetSecondHandGoodsListBean.DataBean dataBean, int position) {
                holder.setOnClickListener(R.id.tv_editor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("second_hand_goods", dataBean);
                        // Passes the whole item and a type flag of 1 to the publish screen; the
                        // title-bar publish action opens the same screen with neither.
                        bundle.putInt("second_hand_goods_type", 1);
                        gotoActivity(HandIssueActivity.class, false, bundle);
                    }
                });
                holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kept in a field because the delete request is only sent later, from
                        // onClick, once the user confirms in the popup; the most recently tapped
                        // row's id is the one deleted.
                        goodsId = dataBean.getGoodsId();
                        initPop();
                    }
                });

                // Only the first image is shown, and an empty image list falls back to the bundled
                // small placeholder.
                if (dataBean.getImageList().size() > 0) {
                    GlideUtil.setImg(activity, dataBean.getImageList().get(0), holder.getView(R.id.iv_head));
                } else {
                    ((ImageView) holder.getView(R.id.iv_head)).setImageResource(R.drawable.icon_small_normal);
                }
                // Concatenating with "" turns each value, numbers included, into text for setText;
                // points get a fixed suffix.
                holder.setText(R.id.tv_title, "" + dataBean.getName());
                holder.setText(R.id.tv_total, "" + dataBean.getIntegral() + "积分");
                holder.setText(R.id.tv_address, "" + dataBean.getAddress());
                holder.setText(R.id.tv_state, "" + dataBean.getStateName());
            }
        };
        // The wrapper shows empty_view while secondList has no rows, and because it wraps
        // commonAdapter, list changes elsewhere are announced on emptyWrapper.
        emptyWrapper = new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);

        // Location is started last, and the first list request waits for its result in
        // onLocationChanged.
        initMap();
    }

    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Sets up a one-shot, high-accuracy fix with this activity as the listener; the client is kept
     * in a field so onLocationChanged can stop it and onDestroy can release it.
     */
    private void initMap() {
        //初始化定位
        mlocationClient = new AMapLocationClient(activity);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);

        //启动定位
        mlocationClient.startLocation();
    }


    @Override
    protected void initData() {
        for (int i = 0; i < 3; i++) {
            strings.add("");
        }
        commonAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 1 and empties the list first, so the response replaces
                // the old rows instead of being appended to them.
                pageIndex = 1;
                secondList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestGetSecondHandGoodsList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more advances the page before the request is sent; onError steps it back,
                // so a failed page is requested again on the next load-more.
                pageIndex++;
                requestGetSecondHandGoodsList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the two popup buttons wired in getChildView: both close the popup, and only
        // confirm sends the delete for the stored goodsId.
        switch (v.getId()) {
            case R.id.tv_cancel:
                commonPopupWindow.dismiss();
                break;
            case R.id.tv_comfirm:
                commonPopupWindow.dismiss();
                requestDelSecondHandGoods(goodsId);
                break;
        }
    }

    private CommonPopupWindow commonPopupWindow;
    private EmptyWrapper emptyWrapper;
    private String goodsId;

    /**
     * Builds and shows a fresh centered confirmation popup only when none is showing, so repeated
     * delete taps cannot stack popups. The shared pw_commen layout is reused with its content line
     * hidden and its title and confirm label set for deletion; the background dims to 0.5 and an
     * outside touch can dismiss it.
     */
    public void initPop() {
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(activity)
                    .setView(R.layout.pw_commen)
                    .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewOnclickListener(this)
                    .setBackGroundLevel(0.5f)
                    .setOutsideTouchable(true)
                    .create();

            View view = commonPopupWindow.getContentView();

            ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.whether_to_delete_the_information));
            view.findViewById(R.id.tv_content).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.tv_comfirm)).setText(getString(R.string.delete));
            commonPopupWindow.showAtLocation(activity_my_hand, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pw_commen:
                view.findViewById(R.id.tv_comfirm).setOnClickListener(this);
                view.findViewById(R.id.tv_cancel).setOnClickListener(this);
                break;
        }
    }

    /**
     * Holds every page loaded so far, in order; onSuccess appends to it and every reload path
     * clears it first.
     */
    private ArrayList<GetSecondHandGoodsListBean.DataBean> secondList = new ArrayList<>();

    /**
     * Posts the stored city id (defaulting to "0") and user id, the last coordinates, the current
     * page and a page size of 12.
     */
    private void requestGetSecondHandGoodsList() {
        OkGo.<GetSecondHandGoodsListBean>post("https://api.app.example/api/Secondhand/GetSecondhandGoodsList")
                .params("cityId", (String)AppSharePreferenceMgr.get(activity,"city_id","0"))
                .params("userId", (String)AppSharePreferenceMgr.get(activity,"user_id",""))
                .params("latitude", latitude)
                .params("longitude", longitude)
                .params("pageIndex", pageIndex)
                .params("pageSize", 12)
                .execute(new JsonCallback<GetSecondHandGoodsListBean>() {
                    @Override
                    public void onSuccess(Response<GetSecondHandGoodsListBean> response) {
                        // Both finish calls run whichever gesture started the request, so no
                        // spinner is left running; a codeState other than 1 leaves the list as it
                        // was.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        GetSecondHandGoodsListBean body = response.body();
                        if (body.getCodeState() == 1) {
                            secondList.addAll(body.getData());
                            emptyWrapper.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<GetSecondHandGoodsListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        // Only load-more pages are rolled back: a failed load of page 3 returns
                        // pageIndex to 2, so the next load-more asks for page 3 again, while a
                        // failed page 1 stays at 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Page numbers are 1-based and shared by the refresh, load-more, delete and broadcast paths.
     */
    private int pageIndex = 1;

    /**
     * Set only by a successful location fix, converted from the numeric coordinates by string
     * concatenation.
     */
    private String latitude, longitude;
    private void requestDelSecondHandGoods(String id) {
        OkGo.<StringBean>post("https://api.app.example/api/Secondhand/DelSecondhandGoods")
                .params("id", id)
                .params("userId", (String)AppSharePreferenceMgr.get(activity,"user_id",""))
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean body = response.body();
                        // The server message is shown whether or not the delete worked; on success
                        // the whole list is reloaded from page 1 instead of removing the row
                        // locally.
                        AppToastMgr.show(activity,body.getMessage());
                        if (body.getCodeState() == 1){
                            pageIndex = 1;
                            secondList.clear();
                            emptyWrapper.notifyDataSetChanged();
                            requestGetSecondHandGoodsList();
                        }
                    }
                });
    }

    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 is treated as a usable fix: the client is stopped, the coordinates are
            // kept and the first page is requested. Any other code is only logged, so no list
            // request is made from here.
            if (aMapLocation.getErrorCode() == 0) {
                //停止定位后，本地定位服务并不会被销毁
                mlocationClient.stopLocation();
                latitude = aMapLocation.getLatitude() + "";
                longitude = aMapLocation.getLongitude() + "";
                requestGetSecondHandGoodsList();
            } else {
                //定位失败
                AppLogMessageMgr.e(aMapLocation.getErrorCode() + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //停止定位后，本地定位服务并不会被销毁
        if (null != mlocationClient) {
            // Releases the location client and clears the field, so the activity no longer holds
            // it after it ends.
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // The "hang_issue" identifier triggers the same full reload as a pull-to-refresh.
        if (identifyCode.equals("hang_issue")) {
            pageIndex = 1;
            secondList.clear();
            emptyWrapper.notifyDataSetChanged();
            requestGetSecondHandGoodsList();
        }
    }
}
