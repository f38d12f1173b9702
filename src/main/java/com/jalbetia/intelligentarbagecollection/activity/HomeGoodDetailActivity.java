/*
 * Shows one service's detail page: an image banner, the title, the price and the sale count, a
 * grid of promise labels, and two tabbed pages for the intro and the comments. initData sets up
 * the tabs, the pager and an empty banner, and reads "serviceId" from the intent. It then sends
 * two POST requests: one fetches the service info and fills every view plus both fragments, and
 * the other fetches the share URL. infoBean and shareUrl are set only by those callbacks, so
 * booking, banner clicks and sharing all depend on the responses having arrived. Sharing opens a
 * bottom popup whose buttons send their clicks back into onClick.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.screen.DensityUtils;
import com.selvenor.util.EscapeUtils;
import com.selvenor.view.FillViewpager;
import com.selvenor.view.FullGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.GetServiceInfoBean;
import com.jalbetia.intelligentarbagecollection.fragment.GoodsIntroduceFragment;
import com.jalbetia.intelligentarbagecollection.fragment.HomeCleanCommenFragment;
import com.jalbetia.intelligentarbagecollection.listener.OnCarListener;
import com.jalbetia.intelligentarbagecollection.util.CollectUtil;
import com.jalbetia.intelligentarbagecollection.util.GlideImageLoader;
import com.jalbetia.umengsocialshare.common.ShareManager;
import com.umeng.socialize.media.UMImage;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能 首页商品点击之后的商品详情
 */

public class HomeGoodDetailActivity extends BaseActivity implements OnBannerListener, CommonPopupWindow.ViewInterface {
    private XTabLayout tab_view;
    private FillViewpager vp;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Its size sets the page count, while getItem indexes fragmentList, so fragmentList needs at
     * least as many entries as there are titles.
     */
    private List<String> titleList;
    private Banner banner;
    private LinearLayout ll_car;
    private TextView tv_title, tv_price, tv_num;
    /**
     * Replaced by the intent extra in initData and sent as the "id" parameter of the detail
     * request.
     */
    private String serviceId = "";
    /**
     * Stays null until the detail request succeeds; the booking click checks for this, but the
     * banner click does not.
     */
    private GetServiceInfoBean.DataBean infoBean;
    private FullGridView fgv;
    private List<String> nameList = new ArrayList<>();
    private CommonAdapter<String> commonAdapter;
    private ImageView iv_back, iv_share, ov_collect;
    private CommonPopupWindow sharePopuWindow;
    private RelativeLayout activity_home_good_detail;
    //分享链接
    private String shareUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_good_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        banner = findViewById(R.id.banner);
        ll_car = findViewById(R.id.ll_car);
        activity_home_good_detail = findViewById(R.id.activity_home_good_detail);
        tab_view = findViewById(R.id.tab_view);
        vp = findViewById(R.id.vp);
        tv_title = findViewById(R.id.tv_title);
        tv_price = findViewById(R.id.tv_price);
        tv_num = findViewById(R.id.tv_num);
        fgv = findViewById(R.id.fgv);
        iv_back = findViewById(R.id.iv_back);
        iv_share = findViewById(R.id.iv_share);
        ov_collect = findViewById(R.id.ov_collect);
        // Bound to nameList, which the detail callback fills in place before calling
        // notifyDataSetChanged.
        commonAdapter = new CommonAdapter<String>(activity, R.layout.home_goods_item, nameList) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                viewHolder.setText(R.id.tv_content, item);
            }

        };
        fgv.setAdapter(commonAdapter);
    }


    @Override
    protected void initData() {
        titleList = Arrays.asList(getResources().getStringArray(R.array.home_goods_detail));
        //tab循环
        for (int i = 0; i < titleList.size(); i++) {
            tab_view.addTab(tab_view.newTab().setText(titleList.get(i)));
        }
        //新增fragment(商品详情，服务评价)
        fragmentList.add(new GoodsIntroduceFragment());
        // The order matters: requestGoodsList casts index 0 to the intro fragment and index 1 to
        // the comment fragment.
        fragmentList.add(new HomeCleanCommenFragment());
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        vp.setAdapter(myAdapter);
        //tablayout————viewpager
        tab_view.setupWithViewPager(vp);
        //初始化轮播图
        banner.setImages(new ArrayList<String>())
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(this)
                .start();
        //拿到商品ID
        serviceId = getIntent().getStringExtra("serviceId");
        //请求数据
        requestGoodsList();
        //分享链接
        requestGetInfoConfig();
    }

    @Override
    protected void initEvent() {
        ll_car.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ov_collect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built on every click from whatever shareUrl holds at that moment, which is null until
        // the config request succeeds.
        ShareManager shareManager = new ShareManager(activity, getString(R.string.app_name), getString(R.string.app_name), new UMImage(activity, R.mipmap.ic_launcher), shareUrl);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                initTotalPop();
                break;
//            收藏
            case R.id.ov_collect:
                // The listener ignores the returned code, so the page shows no change after a
                // collect.
                CollectUtil.addCollect(activity, 2, serviceId, new OnCarListener() {
                    @Override
                    public void onListener(int code) {
                    }

                });
                break;
            case R.id.ll_car:
                // Before the detail response arrives there is nothing to book, so the click does
                // nothing.
                if (infoBean == null) {
                    break;
                }
                // Passes the service's image, id, name, price, spec and sale count to
                // HomeWriteActivity under these keys.
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", infoBean.getImagePath());
                bundle.putString("serviceId", infoBean.getServiceId());
                bundle.putString("name", infoBean.getName());
                bundle.putDouble("price", infoBean.getPrice());
                bundle.putString("serviceSpec", infoBean.getServiceSpec());
                bundle.putInt("saleCount", infoBean.getSaleCount());
                gotoActivity(HomeWriteActivity.class, false, bundle);
                break;
            // These three ids exist only inside the share popup, where getChildView wires them to
            // this method, so sharePopuWindow has already been created when they fire. Each branch
            // dismisses the popup after sharing.
            case R.id.tv_weixin:
                //分享微信
                shareManager.shareURLWEIXIN();
                sharePopuWindow.dismiss();
                break;
            case R.id.tv_pyq:
                //朋友圈
                shareManager.shareURLWEIXINCircle();
                sharePopuWindow.dismiss();
                break;
            case R.id.tv_qq:
                //QQ
                shareManager.shareURLQQ();
                sharePopuWindow.dismiss();
                break;
        }
    }

    /**
     * Copies the image list into an ArrayList because a Bundle stores string lists only as
     * ArrayList; ImgActivity reads it under "img_list".
     */
    @Override
    public void OnBannerClick(int position) {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(infoBean.getImageList());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("img_list", list);
        gotoActivity(ImgActivity.class, false, bundle);
    }


    /**
     * Serves the prebuilt fragments in order, with page titles taken from titleList so the linked
     * tabs show the same labels.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    @Override
    public void onStop() {
        // Banner auto-play is stopped whenever the page leaves the screen.
        super.onStop();
        //停止轮播
        banner.stopAutoPlay();
    }

    //主页商品详情接口
    private void requestGoodsList() {
        // Each path of the callback below, whether success, an error code or a network error,
        // calls hideProgress so the dialog does not stay on screen.
        showProgress();
        OkGo.<GetServiceInfoBean>post("https://api.shop.example/api/Service/GetServiceInfo")
                .params("id", serviceId)
                .execute(new JsonCallback<GetServiceInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetServiceInfoBean> response) {
                        GetServiceInfoBean stringBean = response.body();
                        // A codeState of 1 is the success case; any other value shows the server's
                        // message as a toast.
                        if (stringBean.getCodeState() == 1) {
                            hideProgress();
                            infoBean = stringBean.getData();
                            tv_title.setText(infoBean.getName());
                            // With a price of 50.0 and a spec of "次", this shows "¥50.0/次",
                            // because a double is concatenated in its default form.
                            tv_price.setText("¥" + infoBean.getPrice() + "/" + infoBean.getServiceSpec());
                            tv_num.setText("服务" + infoBean.getSaleCount() + "次");
                            //刷新轮播图
                            banner.update(infoBean.getImageList());
                            //商品服务名
                            nameList.addAll(infoBean.getPromiseList());
                            commonAdapter.notifyDataSetChanged();
                            //解析商品详情
                            String web = EscapeUtils.unescape(infoBean.getIntro());
                            GoodsIntroduceFragment fragment = (GoodsIntroduceFragment) fragmentList.get(0);
                            fragment.setWeb(web);
                            //商品评价
                            HomeCleanCommenFragment fragment1 = (HomeCleanCommenFragment) fragmentList.get(1);
                            // The comment fragment gets both the comment list and the whole
                            // response bean.
                            fragment1.setAda(infoBean.getCommentList(), stringBean);
                        } else {
                            hideProgress();
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetServiceInfoBean> response) {
                        // Calls super first so JsonCallback's own error handling runs, then closes
                        // the progress dialog.
                        super.onError(response);
                        hideProgress();
                    }
                });
    }

    //分享弹出
    private void initTotalPop() {
        //判断弹窗是否被new出来
        if (sharePopuWindow == null || !sharePopuWindow.isShowing()) {
            //布局，宽高
            sharePopuWindow = new CommonPopupWindow.Builder(activity).setView(R.layout.pw_share).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 120))
                    .setViewOnclickListener(this).setOutsideTouchable(true) //设置是否点击外部消失
                    //设置背景透明度
                    .setBackGroundLevel(0.5f).create();
            //弹窗出现位置
            sharePopuWindow.showAtLocation(activity_home_good_detail, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * CommonPopupWindow calls this with the inflated popup view. For the share layout, the WeChat,
     * Moments and QQ buttons are routed to onClick. initTotalPop builds a new popup only when none
     * is currently showing.
     */
    @Override
    public void getChildView(View view, int layoutResId) {
        if (layoutResId == R.layout.pw_share) {
            view.findViewById(R.id.tv_weixin).setOnClickListener(this);
            view.findViewById(R.id.tv_pyq).setOnClickListener(this);
            view.findViewById(R.id.tv_qq).setOnClickListener(this);
        }
    }

    //商品分享链接
    private void requestGetInfoConfig() {
        // Sends no parameters. Only a codeState of 1 updates shareUrl; any other result leaves it
        // unchanged, so a share click before success passes a null URL.
        OkGo.<GetInfoConfigBean>post("https://api.shop.example/api/Index/GetInfoConfig")
                .execute(new JsonCallback<GetInfoConfigBean>() {
                    @Override
                    public void onSuccess(Response<GetInfoConfigBean> response) {
                        GetInfoConfigBean body = response.body();
                        if (body.getCodeState() == 1) {
                            shareUrl = body.getData().getShareUrl();
                        }
                    }
                });
    }
}
