/*
 * Lists the services in one category, with paging and pull-to-refresh, beneath a banner carousel.
 * The category arrives in the launching intent as "type" and supplies both the title and the
 * typeId used to request services. actList backs the adapter and is filled page by page, 10 items
 * per request. Refresh clears it and restarts at page 1, while load-more advances pageIndex and
 * rolls it back if the request fails. Banner images come from a separate carousel request, and a
 * banner click opens that entry's title and url in WebActivity.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.CarouselBean;
import com.jalbetia.intelligentarbagecollection.bean.GetServiceListBean;
import com.jalbetia.intelligentarbagecollection.bean.ShopTypeListBean;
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
 * 类描述：按分类搜索出来的家政页面
 */
public class HomeCleanActivity extends BaseActivity implements OnBannerListener {
    //下拉组件
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private Banner banner;
    private RecyclerView recycle;
    private CarouselBean bannerBean;
    private CommonAdapter commonAdapter;
    //            广告条图片，其实不是这里配的，写在这里看看就得了。
    private int[] bannerData = new int[]{R.drawable.icon_banner1, R.drawable.icon_banner2, R.drawable.icon_banner3, R.drawable.icon_banner4};
    /**
     * Image paths appended in the same order as bannerBean's data, so a banner position also
     * indexes bannerBean.getData().
     */
    private ArrayList<String> bannerList = new ArrayList<>();
    private ShopTypeListBean.DataBean type;
    /**
     * 1-based page number of the next service request; refresh resets it and load-more increments
     * it.
     */
    private int pageIndex = 1;
    /**
     * Shared backing list of the adapter; it is changed in place and then the wrapper is notified,
     * so it must not be replaced by a new list.
     */
    private List<GetServiceListBean.DataBean> actList = new ArrayList<>();
    private EmptyWrapper emptyWrapper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_clean;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //找到smartrefreshLayout组件，给头布局设置时间
        mRefreshLayout = findViewById(R.id.smartLayout);
        // Random offset of up to one week in milliseconds (604,800,000, which fits in an int)
        // subtracted from now to set the header's last-update time.
        int deta = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // The second setTimeFormat call is the one in effect, replacing the SimpleDateFormat set
        // just above.
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        banner = findViewById(R.id.banner);
        recycle = findViewById(R.id.recycle);
        recycle.setFocusable(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycle.setLayoutManager(linearLayoutManager);
        //设置对应分类的数据
        commonAdapter = new CommonAdapter<GetServiceListBean.DataBean>(activity, R.layout.adapter_home_clean, actList) {
            @Override
            protected void convert(ViewHolder holder, GetServiceListBean.DataBean s, int position) {
                ImageView iv_left = holder.getView(R.id.iv_left);
                GlideUtil.setImg(activity, s.getImagePath(), iv_left);
                holder.setText(R.id.tv_title, s.getName());
                // The price line joins the currency sign, price and service spec, and the count
                // line shows the sale count.
                holder.setText(R.id.tv_price, "¥" + s.getPrice() + "元 /" + s.getServiceSpec());
                holder.setText(R.id.tv_num, "服务" + s.getSaleCount() + "件");
                // The button passes the item's fields to the booking screen, while tapping the row
                // itself opens the detail screen by serviceId only.
                holder.setOnClickListener(R.id.btn_make, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("imagePath", s.getImagePath());
                        bundle.putString("serviceId", s.getServiceId());
                        bundle.putString("name", s.getName());
                        bundle.putDouble("price", s.getPrice());
                        bundle.putString("serviceSpec", s.getServiceSpec());
                        bundle.putInt("saleCount", s.getSaleCount());

                        gotoActivity(HomeWriteActivity.class, false, bundle);
                    }
                });
            }
        };

        // The wrapper shows empty_view whenever actList is empty, so notifications must go to
        // emptyWrapper, not commonAdapter.
        emptyWrapper = new EmptyWrapper<GetServiceListBean.DataBean>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        recycle.setAdapter(emptyWrapper);

        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // Position indexes actList directly, since the wrapper adds no rows of its own
                // while there is data.
                bundle.putString("serviceId", actList.get(position).getServiceId());
                gotoActivity(HomeGoodDetailActivity.class, false, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        getBannar();
        // Type must be read before initTitle and requestServiceList, because both dereference it.
        type = (ShopTypeListBean.DataBean) getIntent().getSerializableExtra("type");
        initTitle();
        requestServiceList();
        // The banner starts with no images and is filled later by getBannar through banner.update.
        banner.setImages(new ArrayList())
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(this)
                .start();
    }

    @Override
    protected void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing before the request makes page 1 replace the list instead of being
                // appended to the old data.
                pageIndex = 1;
                actList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestServiceList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request; onError steps it back so the next
                // load-more retries the same page.
                pageIndex++;
                requestServiceList();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops the carousel's automatic paging while the activity is not visible.
        banner.stopAutoPlay();
    }

    //	广告条图片点击监听
    @Override
    public void OnBannerClick(int position) {
        // The position maps into bannerBean's data because bannerList was built from it in the
        // same order.
        CarouselBean.DataBean dataBean = bannerBean.getData().get(position);
        Bundle bundle = new Bundle();
        bundle.putString("web_title", "" + dataBean.getTitle());
        bundle.putString("web_url", "" + dataBean.getUrl());
        gotoActivity(WebActivity.class, false, bundle);

    }


    //	initTitle标题
    public void initTitle() {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle(type.getTypeName());
        titlebar.setLeftImageResource(R.drawable.icon_back);//设置背景图片
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //获取分类下的服务列表
    private void requestServiceList() {
        // The city id comes from preferences, defaulting to "0", and each call asks for one page
        // of 10 services in this category.
        OkGo.<GetServiceListBean>post("https://api.recycling-app.example/api/Service/GetServiceList")
                .params("cityId", (String) AppSharePreferenceMgr.get(activity, "city_id", "0"))
                .params("typeId", type.getTypeId())
                .params("key", "")
                .params("pageIndex", pageIndex)
                .params("pageSize", "10")
                .execute(new JsonCallback<GetServiceListBean>() {
                    @Override
                    public void onSuccess(Response<GetServiceListBean> response) {
                        GetServiceListBean stringBean = response.body();
                        // Both indicators are finished on every success, since the same callback
                        // serves refresh and load-more.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        if (stringBean.getCodeState() == 1) {
                            // Results are appended; after a refresh the list was cleared first, so
                            // page 1 stands alone.
                            actList.addAll(stringBean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetServiceListBean> response) {
                        super.onError(response);
                        if (mRefreshLayout != null) {
                            hideProgress();
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadmore();
                        }
                        // Undoes the increment from load-more; page 1 is never decremented, so a
                        // failed refresh stays at 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    //	获取banner
    private void getBannar() {
        // Requests carousel entries for city 0 and position 2; the "postion" key is sent as
        // spelled.
        OkGo.<CarouselBean>post("https://api.recycling-app.example/api/Index/GetCarouselList")
                .tag(this)
                .params("cityId", 0)
                .params("postion", 2)
                .execute(new JsonCallback<CarouselBean>() {
                    @Override
                    public void onSuccess(Response<CarouselBean> response) {
                        bannerBean = response.body();
                        if (bannerBean.getCodeState() == 1) {
                            // Paths are appended without clearing bannerList, which relies on this
                            // request running once, from initData.
                            for (int i = 0; i < bannerBean.getData().size(); i++) {
                                bannerList.add(bannerBean.getData().get(i).getImagePath());
                            }
                            banner.update(bannerList);
                        } else {
                            AppToastMgr.Toast(activity, bannerBean.getMessage());
                        }
                    }

                });

    }
}
