/*
 * Drives the second-hand trading screen: a carousel banner at the top, a paged list of goods
 * below, and buttons for recycling and posting items. initView builds the views, the list adapter
 * and its EmptyWrapper, which initData and initEvent then use to start the banner, fetch the
 * carousel and first page, and attach listeners. Goods accumulate in secondList, which the adapter
 * renders. The same reset sequence appears in four places: set pageIndex to 1, clear the list,
 * notify the wrapper, request again. Those places are pull-to-refresh, becoming visible,
 * refrshData and, for the first page, initData. Load-more only raises pageIndex, and a failed
 * request rolls it back.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.decoration.MyDecoration;
import com.selvenor.layoutManage.FullyLinearLayoutManager;
import com.selvenor.mvp.BaseFragment;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.DoorRecyActivity;
import com.jalbetia.intelligentarbagecollection.activity.HandDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.HandIssueActivity;
import com.jalbetia.intelligentarbagecollection.activity.HandListActivity;
import com.jalbetia.intelligentarbagecollection.activity.ImgActivity;
import com.jalbetia.intelligentarbagecollection.activity.LoginActivity;
import com.jalbetia.intelligentarbagecollection.activity.WebActivity;
import com.jalbetia.intelligentarbagecollection.bean.CarouselBean;
import com.jalbetia.intelligentarbagecollection.bean.GetSecondHandGoodsListBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideImageLoader;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 二手交易
 */

public class handFragment extends BaseFragment implements OnBannerListener {
    private ClassicsHeader mClassicsHeader;
    private Banner banner;
    private RecyclerView rv;
    private TextView tv_recy;
    private LinearLayout ll_hand;

    /**
     * One-based page number sent with each goods request; load-more raises it, the resets set it
     * back to 1, and a failed request lowers it again.
     */
    private int pageIndex = 1;
    private CommonAdapter commonAdapter;
    private RefreshLayout mRefreshLayout;
    private TextView tv_issue;


    /**
     * Shared between the adapter, the click listener and the request callback, so it is only ever
     * cleared or appended to, never replaced.
     */
    private ArrayList<GetSecondHandGoodsListBean.DataBean> secondList = new ArrayList<GetSecondHandGoodsListBean.DataBean>();

    private EmptyWrapper emptyWrapper;
    /**
     * Request code used when opening the login screen from the recycle and post buttons;
     * onActivityResult matches on it.
     */
    private final int LOGIN_CODE = 123;
    private final int SECOND_CODE = 121;

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_hand;
    }


    @Override
    protected void initData() {

        // The banner is configured and started with an empty image list so it already has its
        // loader and click listener; getBannar fills it later through update.
        banner.setImages(new ArrayList()).setImageLoader(new GlideImageLoader()).setOnBannerListener(this).start(); //轮播图加载
        getBannar();
        requestGetSecondHandGoodsList();


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is rebuilt from page 1 whenever the fragment becomes visible while isfirst
        // holds, dropping any pages loaded earlier.
        if (getUserVisibleHint() && isfirst) {

            pageIndex = 1;
            secondList.clear();
            emptyWrapper.notifyDataSetChanged();
            requestGetSecondHandGoodsList();
        }
    }

    @Override
    protected void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                secondList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestGetSecondHandGoodsList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number goes up before the request is sent; onError undoes this so the
                // next load-more asks for the same page again.
                pageIndex++;
                requestGetSecondHandGoodsList();
            }
        });
        tv_recy.setOnClickListener(this);
        ll_hand.setOnClickListener(this);
        tv_issue.setOnClickListener(this);

        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // When the list is empty the wrapper shows its empty view, and position does not
                // point at a goods item, so taps are ignored.
                if (secondList.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("good_id", secondList.get(position).getGoodsId());
                    gotoActivity(HandDetailActivity.class, false, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TitleBar title = view.findViewById(R.id.title);
        title.setTitle(getString(R.string.second_hand_transactions));
        title.setTitleSize(18);
        title.setTitleColor(ContextCompat.getColor(baseActivity, R.color.c1));
        banner = view.findViewById(R.id.banner);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new FullyLinearLayoutManager(baseActivity));
        rv.addItemDecoration(new MyDecoration(baseActivity, RecyclerView.VERTICAL));
        rv.setFocusable(false);
        mRefreshLayout = view.findViewById(R.id.smartLayout);
        Random random = new Random();
        // A random offset below 604800000 ms (seven days), so the refresh header shows a
        // last-update time at some point within the past week.
        int deta = random.nextInt(604800000);

        mClassicsHeader = ((ClassicsHeader) mRefreshLayout.getRefreshHeader());
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // Set right after the SimpleDateFormat, so this relative "更新于 %s" format is the one the
        // header ends up with.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        ll_hand = view.findViewById(R.id.ll_hand);
        tv_recy = view.findViewById(R.id.tv_recy);
        tv_issue = view.findViewById(R.id.tv_issue);
        commonAdapter = new CommonAdapter<GetSecondHandGoodsListBean.DataBean>(baseActivity, R.layout.adapter_hand, secondList) {
            @Override
            protected void convert(ViewHolder holder, final GetSecondHandGoodsListBean.DataBean dataBean, int position) {
                // Only the first image is shown in the row; goods with no images leave the image
                // view untouched.
                if (dataBean.getImageList().size() > 0) {
                    GlideUtil.setImg(baseActivity, dataBean.getImageList().get(0), holder.getView(R.id.iv));
                }
                holder.setText(R.id.tv_title, "" + dataBean.getName());
                holder.setText(R.id.tv_total, "" + dataBean.getIntegral() + "积分");
                holder.setText(R.id.tv_address, "" + dataBean.getAddress());
                // TextUtils.isEmpty also treats null as empty, so rows without a distance hide the
                // field instead of showing blank text.
                if (TextUtils.isEmpty(dataBean.getDistance())) {
                    holder.setVisible(R.id.tv_distance, false);
                } else {
                    holder.setVisible(R.id.tv_distance, true);
                    holder.setText(R.id.tv_distance, "" + dataBean.getDistance());
                }
                holder.setOnClickListener(R.id.iv, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // putStringArrayList requires an ArrayList, so the image paths are copied
                        // into one before the full-screen viewer is opened.
                        ArrayList<String> list = new ArrayList<>();
                        list.addAll(dataBean.getImageList());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("img_list", list);
                        gotoActivity(ImgActivity.class, false, bundle);
                    }
                });
                holder.setText(R.id.tv_state, "" + dataBean.getStateName());
            }
        };

        // The RecyclerView gets the wrapper rather than the inner adapter, so every change
        // notification goes through emptyWrapper. The empty_view layout is shown whenever
        // secondList has no items.
        emptyWrapper = new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_recy:
                // The login flag comes from shared preferences and defaults to false; users who
                // are not logged in are sent to the login screen instead of the recycle screen.
                boolean is_Login = (boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false);
                if (!is_Login) {
                    gotoActivity(LoginActivity.class, new Bundle(), LOGIN_CODE);
                } else {
                    gotoActivity(DoorRecyActivity.class);
                }
                break;
            case R.id.tv_issue:
                boolean is_Login1 = (boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false);
                if (!is_Login1) {
                    gotoActivity(LoginActivity.class, new Bundle(), LOGIN_CODE);
                } else {
                    gotoActivity(HandIssueActivity.class);
                }
                break;
            case R.id.ll_hand:
                // Browsing the full goods list needs no login check, unlike the recycle and post
                // buttons.
                gotoActivity(HandListActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        //开始轮播
        banner.startAutoPlay();

    }

    @Override
    public void onStop() {

        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    private CarouselBean bannerBean;


    @Override
    public void OnBannerClick(int position) {
        // The click position indexes bannerBean's data. This lines up because imageS was filled
        // from that same data in the same order.
        CarouselBean.DataBean dataBean = bannerBean.getData().get(position);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", "" + dataBean.getTitle());
        bundle.putString("web_url", "" + dataBean.getUrl());
        gotoActivity(WebActivity.class, false, bundle);
    }

    /**
     * 获取列表
     */
    private void requestGetSecondHandGoodsList() {
        // City and coordinates come from shared preferences, each defaulting to "0"; userId is
        // sent empty and each page asks for 12 items.
        OkGo.<GetSecondHandGoodsListBean>post("https://api.recycle.example/api/Secondhand/GetSecondhandGoodsList")
                .params("cityId", (String) AppSharePreferenceMgr.get(baseActivity, "city_id", "0"))
                .params("userId", "")
                .params("latitude", (String) AppSharePreferenceMgr.get(baseActivity, "latitude", "0"))
                .params("longitude", (String) AppSharePreferenceMgr.get(baseActivity, "longitude", "0"))
                .params("pageIndex", pageIndex)
                .params("pageSize", 12)
                .execute(new JsonCallback<GetSecondHandGoodsListBean>() {
                    @Override
                    public void onSuccess(Response<GetSecondHandGoodsListBean> response) {
                        // Both refresh and load-more indicators are finished on every response,
                        // since either one may have started the request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        GetSecondHandGoodsListBean body = response.body();
                        // On a non-success code nothing is appended and no message is shown,
                        // unlike the banner request.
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
                        // Page 1 is never lowered, so a failed refresh keeps pageIndex at 1 while
                        // a failed load-more retries the same page next time.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Banner image paths, in the same order as bannerBean's data, so banner positions map straight
     * to carousel entries.
     */
    private List<String> imageS = new ArrayList<>();

    private void getBannar() {
        // The request is tagged with the fragment, so OkGo can cancel it by that tag; the goods
        // requests carry no tag.
        OkGo.<CarouselBean>post("https://api.recycle.example/api/Index/GetCarouselList").tag(this)
                .params("cityId", 0)
                .params("postion", "3")
                .execute(new JsonCallback<CarouselBean>() {
                    @Override
                    public void onSuccess(Response<CarouselBean> response) {
                        bannerBean = response.body();
                        if (bannerBean.getCodeState() == 1) {
                            for (int i = 0; i < bannerBean.getData().size(); i++) {
                                imageS.add(bannerBean.getData().get(i).getImagePath());
                            }
                            banner.update(imageS);

                        } else {
                            AppToastMgr.Toast(baseActivity, bannerBean.getMessage());
                        }
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_CODE:

                break;


        }
    }

    /**
     * Public entry point that performs the same page-1 reset and reload as pull-to-refresh.
     */
    public void refrshData() {
        pageIndex = 1;
        secondList.clear();
        emptyWrapper.notifyDataSetChanged();
        requestGetSecondHandGoodsList();
    }
}
