/*
 * Shows a home screen with an image carousel, a two-page pager of TypeListFragment pages, and a
 * paged, pull-to-refresh list of activity entries loaded from a server, along with a city label
 * and a city picker. initView binds the views and starts a one-shot AMap location, initData builds
 * the adapters, sends the banner and activity requests and registers with MainActivity for
 * location callbacks, and initEvent wires refresh, paging and clicks. The chosen city is kept as
 * "city_id" in shared preferences: the open-city request and the picker write it, and getAct reads
 * it for each page. The imageS and actList lists are filled by the network callbacks and read by
 * the banner and the list adapter.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.layoutManage.FullyLinearLayoutManager;
import com.selvenor.log.AppLogMessageMgr;
import com.selvenor.mvp.BaseFragment;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.view.FillViewpager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.BusinessHomeActivity;
import com.jalbetia.intelligentarbagecollection.activity.GoodsDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.LoginActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.ShopCarActivity;
import com.jalbetia.intelligentarbagecollection.activity.TotalShoppingActivity;
import com.jalbetia.intelligentarbagecollection.activity.WebActivity;
import com.jalbetia.intelligentarbagecollection.bean.CarouselBean;
import com.jalbetia.intelligentarbagecollection.bean.GetActivityListBean;
import com.jalbetia.intelligentarbagecollection.bean.GetOpenCityListBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.listener.OnCarCountListener;
import com.jalbetia.intelligentarbagecollection.listener.OnLocationSuccessListener;
import com.jalbetia.intelligentarbagecollection.util.CartUtil;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Registered as the banner's click listener and as the AMap location listener, and also passed to
 * setOnClickListener, so onClick handles the search, city and cart taps.
 */
public class TotalFragment extends BaseFragment implements OnBannerListener, AMapLocationListener {
    private TextView tv_search;
    private TextView tv_count;
    private Banner banner;
    private TextView tv_city;
    private FillViewpager vp;
    private RecyclerView rv;
    private List<String> total_classfiy;
    private ImageView iv_shop_car;
    private View line;

    private ImageView iv_one;
    private ImageView iv_two;
    private int[] bannerData = {R.drawable.icon_banner1, R.drawable.icon_banner2, R.drawable.icon_banner3, R.drawable.icon_banner4};
    private ArrayList<Integer> bannerList = new ArrayList<>();

    private int[] imgList = {R.drawable.icon_slide_1, R.drawable.icon_slide_2, R.drawable.icon_slide_3, R.drawable.icon_slide_4, R.drawable.icon_slide_5, R.drawable.icon_slide_6, R.drawable.icon_slide_7, R.drawable.icon_slide_8};
    private ArrayList<Integer> buttonList = new ArrayList<>();

    private ArrayList<Fragment> fragments = new ArrayList<>();
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mlocationClient;
    private LinearLayout ll_top;
    private LinearLayout ll_city;
    /**
     * Banner image paths, appended in the same order as bannerBean's data, so a banner position
     * also indexes bannerBean.getData() in OnBannerClick.
     */
    private List<String> imageS = new ArrayList<>();
    /**
     * Backing list of commonAdapter. It is cleared on refresh and extended one page at a time by
     * getAct.
     */
    private List<GetActivityListBean.DataBean> actList = new ArrayList<>();

    /**
     * One-based page number sent with each activity request. It is reset to 1 on refresh, raised
     * on load-more and lowered again when a later page fails.
     */
    private int pageIndex = 1;
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    /**
     * Open cities from the server, shared by the auto-selection in requstGetOpenCityList and the
     * picker grid.
     */
    private List<GetOpenCityListBean.DataBean> cityList = new ArrayList<>();
    /**
     * Last carousel response, kept so a banner click can read the title and URL at the clicked
     * position.
     */
    private CarouselBean bannerBean;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isfirst comes from the base class. Both lists are cleared before the refetch because
        // getBannar and getAct append rather than replace.
        if (getUserVisibleHint() && isfirst) {
            imageS.clear();
            actList.clear();
            getBannar();
            getAct();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login flag is stored as a Boolean with false as the default, so a device that never
        // logged in skips the cart-count request.
        if ((Boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
            // tv_count is handed to CartUtil along with a listener, and the listener itself does
            // nothing with the result.
            CartUtil.getCartCount(baseActivity, tv_count, new OnCarCountListener() {
                @Override
                public void onCountListener(StringBean stringBean) {
                    if (stringBean.getCodeState() == 1) {
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_total;
    }

    @Override
    protected void initData() {

        // The carousel starts with an empty list so it is running before getBannar replaces its
        // images with banner.update.
        banner.setImages(new ArrayList<String>())
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(this)
                .start();

        getBannar();
        getAct();

        total_classfiy = Arrays.asList(getResources().getStringArray(R.array.total_classfiy));


        // Two TypeListFragment instances back the pager. MyAdapter gives each one its page
        // position as an argument.
        fragments.add(new TypeListFragment());
        fragments.add(new TypeListFragment());

        vp.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Each item shows its image and a badge picked by type: 1, 2 and 3 set different
        // drawables, and 0 hides the badge.
        commonAdapter = new CommonAdapter<GetActivityListBean.DataBean>(baseActivity, R.layout.adapter_iv_high_150dp_width_math, actList) {
            @Override
            protected void convert(ViewHolder holder, GetActivityListBean.DataBean item, int position) {
                ImageView iv = holder.getView(R.id.iv);
                GlideUtil.setImg(baseActivity, item.getImagePath(), iv);
                if (item.getType() == 1) {
                    holder.setImageResource(R.id.iv_type, R.drawable.icon_te);
                } else if (item.getType() == 2) {
                    holder.setImageResource(R.id.iv_type, R.drawable.icon_you);
                } else if (item.getType() == 3) {
                    holder.setImageResource(R.id.iv_type, R.drawable.icon_cu);
                } else if (item.getType() == 0) {

                    holder.setVisible(R.id.iv_type, false);
                }
            }
        };

        // The adapter is wrapped so the empty_view layout can stand in when actList has no
        // entries. Every refresh of the list therefore calls notifyDataSetChanged on the wrapper,
        // not on commonAdapter.
        emptyWrapper = new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);

        // The cast assumes the host activity is MainActivity and throws ClassCastException
        // otherwise. Its location callback is what triggers loading the open-city list.
        MainActivity mainActivity = (MainActivity) baseActivity;
        mainActivity.setOnLocationSuccessListener(new OnLocationSuccessListener() {
            @Override
            public void onLocationSuccess(AMapLocation aMapLocation) {
                requstGetOpenCityList(aMapLocation);

            }
        });
    }

    @Override
    protected void initEvent() {
        //刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh starts again from page 1 and clears the old entries first, because
                // getAct only appends.
                pageIndex = 1;
                actList.clear();
                emptyWrapper.notifyDataSetChanged();
                getAct();
            }
        });
        //加载更多
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request. If the request fails, onError in getAct
                // steps it back.
                pageIndex++;
                getAct();
            }
        });

        tv_search.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        ll_city.setOnClickListener(this);
        iv_shop_car.setOnClickListener(this);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The two indicator dots follow the page under the scroll: position 0 selects
                // iv_one and position 1 selects iv_two.
                if (position == 0) {
                    iv_one.setSelected(true);
                    iv_two.setSelected(false);
                } else if (position == 1) {
                    iv_one.setSelected(false);
                    iv_two.setSelected(true);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // jumpType picks the target: 1 opens the shop home with shop_id, 2 the goods
                // detail with goodsId, and 3 a web page with the entry's name and url. Any other
                // value does nothing.
                if (actList.get(position).getJumpType()==1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", actList.get(position).getLinkId() + "");
                    gotoActivity(BusinessHomeActivity.class, false, bundle);
                } else if (actList.get(position).getJumpType()==2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsId", actList.get(position).getLinkId() + "");
                    gotoActivity(GoodsDetailActivity.class, false, bundle);
                } else if (actList.get(position).getJumpType()==3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_title", actList.get(position).getName() + "");
                    bundle.putString("web_url", actList.get(position).getUrl() + "");
                    gotoActivity(WebActivity.class, false, bundle);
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
        tv_search = view.findViewById(R.id.tv_search);
        tv_count = view.findViewById(R.id.tv_count);
        tv_city = view.findViewById(R.id.tv_city);
        iv_shop_car = view.findViewById(R.id.iv_shop_car);
        iv_one = view.findViewById(R.id.iv_one);
        iv_two = view.findViewById(R.id.iv_two);
        ll_top = view.findViewById(R.id.ll_top);
        ll_city = view.findViewById(R.id.ll_city);
        line = view.findViewById(R.id.line);
        // The first dot is selected up front because the pager opens on page 0 before any scroll
        // callback fires.
        iv_one.setSelected(true);
        banner = view.findViewById(R.id.banner);
        vp = view.findViewById(R.id.vp);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new FullyLinearLayoutManager(baseActivity));
        rv.setFocusable(false);
        //刷新、加载更多
        mRefreshLayout = view.findViewById(R.id.smartLayout);
        Random random = new Random();
        // A week is 604,800,000 ms, which still fits in an int, so nextInt returns an offset
        // between 0 and just under one week.
        int i = random.nextInt(24 * 60 * 60 * 1000 * 7);
        // 最后更新时间取过去一周内的随机时刻
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - i));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        // Location starts as soon as the views are bound, so onLocationChanged can fill tv_city
        // before any network data arrives.
        initMap();
    }

    private void initMap() {
//初始化定位
        mlocationClient = new AMapLocationClient(baseActivity);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                gotoActivity(TotalShoppingActivity.class);
                break;
            case R.id.tv_city:
                initCityPopuwindows();
                break;
            case R.id.iv_shop_car:
                // Opening the cart requires the stored login flag; without it the login screen
                // opens instead.
                if (!(Boolean) AppSharePreferenceMgr.get(baseActivity, "is_Login", false)) {
                    gotoActivity(LoginActivity.class);
                } else {
                    gotoActivity(ShopCarActivity.class);
                }
                break;
            case R.id.ll_city:
                initCityPopuwindows();
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {

        // The position indexes the latest bannerBean, matching imageS as long as imageS was built
        // from that same response.
        CarouselBean.DataBean dataBean = bannerBean.getData().get(position);

        Bundle bundle = new Bundle();
        bundle.putString("web_title", dataBean.getTitle() + "");
        bundle.putString("web_url", dataBean.getUrl() + "");
        gotoActivity(WebActivity.class, false, bundle);

    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 marks a successful fix. Stopping the client then ends further
            // updates, on top of the one-shot option set in initMap.
            if (aMapLocation.getErrorCode() == 0) {//可在其中解析amapLocation获取相应内容。
                tv_city.setText(aMapLocation.getCity());
                mlocationClient.stopLocation();
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                AppLogMessageMgr.e(aMapLocation.getErrorCode() + aMapLocation.getErrorInfo());
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is destroyed and nulled so its resources are released and the reference is
        // not reused after the fragment is gone.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }


    //Banner
    private void getBannar() {
        // Requests the carousel with cityId 0 and position 1, tagged with this fragment. On
        // success each image path is appended to imageS and the banner is redrawn with the whole
        // list.
        OkGo.<CarouselBean>post("https://api.app.example/api/Index/GetCarouselList")
                .tag(this)
                .params("cityId", 0)
                .params("postion", 1)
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


    //Act
    private void getAct() {
        // Loads one page of 10 activity entries for the stored city_id, which defaults to "0" when
        // no city has been chosen. Each request carries isHome 0 and the current pageIndex.
        showProgress();
        OkGo.<GetActivityListBean>post("https://api.app.example/api/Index/GetActivityList")
                .tag(this)
                .params("cityId", (String) AppSharePreferenceMgr.get(baseActivity, "city_id", "0"))

                .params("isHome", 0)
                .params("pageIndex", pageIndex)
                .params("pageSize", 10)
                .execute(new JsonCallback<GetActivityListBean>() {

                    @Override
                    public void onSuccess(Response<GetActivityListBean> response) {

                        GetActivityListBean body = response.body();
                        hideProgress();
                        // Both the refresh and load-more indicators are closed on every reply,
                        // since the same method serves both gestures.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();

                        if (body.getCodeState() == 1) {
                            // New entries are appended, so page 2 follows page 1 in actList. Page
                            // 1 is only clean because refresh cleared the list first.
                            actList.addAll(body.getData());
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(baseActivity, body.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetActivityListBean> response) {
                        super.onError(response);
                        if (mRefreshLayout != null) {
                            hideProgress();
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadmore();
                        }
                        // This undoes the load-more increment so a retry asks for the same page: a
                        // failure at page 3 returns pageIndex to 2, and the next load-more
                        // requests 3 again. Page 1 is never lowered to 0.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the prebuilt fragment for the position instead of creating a new one,
            // after giving it its position as the "position" argument.
            Fragment fragment = fragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * Shows a full-screen grid of the open cities in cityList. The grid is empty until
     * requstGetOpenCityList has succeeded.
     */
    private void initCityPopuwindows() {

        final CommonPopupWindow commonPopupWindow = new CommonPopupWindow.Builder(baseActivity).setView(R.layout.pw_gridview_home)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

                .setOutsideTouchable(true)
                .create();

        View view = commonPopupWindow.getContentView();


        GridView gv = view.findViewById(R.id.gv);
        RelativeLayout rl_dismiss = view.findViewById(R.id.rl_dismiss);
        RelativeLayout rl_dismiss_two = view.findViewById(R.id.rl_dismiss_two);

        // This local abslistview adapter is separate from the field of the same name and is backed
        // directly by cityList, so it shows whatever cities are loaded when the popup opens.
        com.zhy.adapter.abslistview.CommonAdapter<GetOpenCityListBean.DataBean> commonAdapter = new com.zhy.adapter.abslistview.CommonAdapter<GetOpenCityListBean.DataBean>(baseActivity, R.layout.pw_tv_stroke_c3, cityList) {


            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, GetOpenCityListBean.DataBean item, int position) {

                viewHolder.setText(R.id.tv, item.getCityName());

            }
        };


        gv.setAdapter(commonAdapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a city updates the label and stores its id as a string under "city_id".
                // getAct reads that key on its next request, and nothing is reloaded here.
                tv_city.setText(cityList.get(position).getCityName());

                AppSharePreferenceMgr.put(baseActivity, "city_id", "" + cityList.get(position).getCityId());

                commonPopupWindow.dismiss();
            }
        });

        rl_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commonPopupWindow.dismiss();
            }
        });

        rl_dismiss_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commonPopupWindow.dismiss();
            }
        });
        // Below API 24 the popup is anchored under ll_top; from 24 on it is anchored under the
        // line view with no offset.
        if (Build.VERSION.SDK_INT < 24) {
            commonPopupWindow.showAsDropDown(ll_top);
        } else {
            int[] location = new int[2];
            ll_top.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            commonPopupWindow.showAsDropDown(line, 0, 0);
        }

    }


    private void requstGetOpenCityList(AMapLocation aMapLocation) {

        // Sends no parameters. The reply is matched against the located city name.
        OkGo.<GetOpenCityListBean>post("https://api.app.example/api/Index/GetOpenCityList")

                .execute(new JsonCallback<GetOpenCityListBean>() {
                    @Override
                    public void onSuccess(Response<GetOpenCityListBean> response) {


                        GetOpenCityListBean body = response.body();

                        if (body.getCodeState() == 1) {

                            // Cities are appended to cityList, which is the same list the city
                            // picker grid shows.
                            cityList.addAll(body.getData());


                            // When a city name equals the located city, that city is applied and
                            // ll_city is hidden, and the break keeps that choice. Each mismatch
                            // before it applies the first city in the response and shows ll_city,
                            // so if nothing matches, the first returned city stays selected.
                            for (int i = 0; i < cityList.size(); i++) {
                                if (cityList.get(i).getCityName().equals(aMapLocation.getCity())) {
                                    tv_city.setText(aMapLocation.getCity());
                                    AppSharePreferenceMgr.put(baseActivity, "city_id", "" + cityList.get(i).getCityId());
                                    ll_city.setVisibility(View.GONE);

                                    break;
                                } else {
                                    tv_city.setText(body.getData().get(0).getCityName());
                                    AppSharePreferenceMgr.put(baseActivity, "city_id", "" + body.getData().get(0).getCityId());
                                    ll_city.setVisibility(View.VISIBLE);

                                }


                            }
                        }

                    }
                });


    }

    /**
     * Hides the cart-count badge, which is set by the count request in onResume.
     */
    public void loginOut() {
        tv_count.setVisibility(View.GONE);
    }
}
