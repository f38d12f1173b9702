/*
 * Shows one product's details and lets the user order, add to cart, favourite or share it. The
 * goods id and optional shop info come from the launching intent, and one detail request fills the
 * text fields, the banner, both tab fragments (introduction HTML and comments) and a short list of
 * related goods. A second request fetches the share link that the share-popup buttons use. All
 * clicks go through one onClick switch; actions that need an account check the "is_Login"
 * preference and open LoginActivity otherwise. The cart badge is refreshed on resume and after
 * each successful add, and a "pay_succees" broadcast closes the screen.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.selvenor.Toast.AppToastMgr;
import com.selvenor.layoutManage.FullyLinearLayoutManager;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.popuwindows.CommonPopupWindow;
import com.selvenor.screen.DensityUtils;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.EscapeUtils;
import com.selvenor.view.FillViewpager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetGoodsDetailBean;
import com.jalbetia.intelligentarbagecollection.bean.GetInfoConfigBean;
import com.jalbetia.intelligentarbagecollection.bean.GetShopInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.fragment.GoodsIntroduceFragment;
import com.jalbetia.intelligentarbagecollection.fragment.PersonevaluateFragment;
import com.jalbetia.intelligentarbagecollection.listener.OnCarCountListener;
import com.jalbetia.intelligentarbagecollection.listener.OnCarListener;
import com.jalbetia.intelligentarbagecollection.util.CartUtil;
import com.jalbetia.intelligentarbagecollection.util.CollectUtil;
import com.jalbetia.intelligentarbagecollection.util.GlideImageLoader;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.umengsocialshare.common.ShareManager;
import com.umeng.socialize.media.UMImage;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述:商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements OnBannerListener, CommonPopupWindow.ViewInterface {
    /**
     * Starts empty and is filled with the goods image list once the detail response arrives; a tap
     * opens the full list in ImgActivity.
     */
    private Banner banner;
    private XTabLayout tab_view;
    private FillViewpager vp;
    private List<String> titleList;
    private RelativeLayout activity_goods_detail;
    private TextView tv_pay;
    private ImageView iv_goto_car;
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_num;
    private TextView tv_add_car;
    private TextView tv_shop_name;
    private TextView shop_num;
    private TextView tv_back;
    private TextView tv_count;
    private ImageView iv_back;
    private ImageView iv_share;
    private ImageView ov_collect;
    /**
     * Read from the intent extra "goodsId"; sent as the "id" parameter of the detail request and
     * reused by add-to-cart and collect.
     */
    private String goodsId = "";
    /**
     * Stays empty until the detail response sets it from getShopId(); tv_back only uses it when no
     * shopInfo was passed in.
     */
    private String shopId = "";
    private RecyclerView rv;
    private int[] bannerData = {R.drawable.icon_banner1, R.drawable.icon_banner2,
            R.drawable.icon_banner3, R.drawable.icon_banner4,};
    private ArrayList<Integer> bannerList = new ArrayList<>();
    private ArrayList<String> strings = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Null until a detail response with code 1 arrives; the pay button and the banner click read
     * it.
     */
    private GetGoodsDetailBean.DataBean goodsDetai;
    /**
     * Optional extra "shopInfo"; when present, tv_back simply finishes, and it is forwarded to the
     * order screen as it is, even if null.
     */
    private GetShopInfoBean.DataBean shopInfo;
    /**
     * Backing list shared with commonAdapter; filled once by the detail response and read by
     * position in the item click handler.
     */
    private List<GetGoodsDetailBean.DataBean.GoodsListBean> goodsList = new ArrayList<>();
    /**
     * Wraps commonAdapter so empty_view appears while there are no goods; it is the adapter
     * attached to rv, so data changes are notified through it.
     */
    private EmptyWrapper emptyWrapper;
    private CommonPopupWindow sharePopuWindow;
    /**
     * Null until the config request succeeds; each click builds a ShareManager with whatever value
     * it holds at that moment.
     */
    private String shareUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        banner = findViewById(R.id.banner);
        tab_view = findViewById(R.id.tab_view);
        vp = findViewById(R.id.vp);
        activity_goods_detail = findViewById(R.id.activity_goods_detail);
        tv_pay = findViewById(R.id.tv_pay);
        iv_goto_car = findViewById(R.id.iv_goto_car);
        tv_title = findViewById(R.id.tv_title);
        tv_price = findViewById(R.id.tv_price);
        tv_num = findViewById(R.id.tv_num);
        tv_add_car = findViewById(R.id.tv_add_car);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        shop_num = findViewById(R.id.shop_num);
        tv_back = findViewById(R.id.tv_back);
        tv_count = findViewById(R.id.tv_count);
        iv_back = findViewById(R.id.iv_back);
        iv_share = findViewById(R.id.iv_share);
        ov_collect = findViewById(R.id.ov_collect);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new FullyLinearLayoutManager(activity));
        commonAdapter = new CommonAdapter<GetGoodsDetailBean.DataBean.GoodsListBean>(activity, R.layout.adapter_business_home, goodsList) {
            @Override
            protected void convert(ViewHolder holder, final GetGoodsDetailBean.DataBean.GoodsListBean item, int position) {
                ImageView iv_left = holder.getView(R.id.iv_left);
                GlideUtil.setImg(activity, item.getImagePath(), iv_left);
                holder.setText(R.id.tv_title, item.getName());
                holder.setText(R.id.tv_detail, "¥" + item.getSalePrice() + "/" + item.getGoodsSpec());
                holder.setText(R.id.tv_num, "已售" + item.getSaleCount() + "件");
                holder.setOnClickListener(R.id.iv_add_car, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login flag defaults to false when the preference is missing, so an
                        // unknown state is handled as logged out.
                        if (!(boolean) AppSharePreferenceMgr.get(activity, "is_Login", false)) {
                            gotoActivity(LoginActivity.class);
                        } else {
                            CartUtil.addCard(activity, item.getGoodsId(), new OnCarListener() {
                                @Override
                                public void onListener(int code) {
                                    // Only a result code of 1 from addCard triggers a new
                                    // cart-count query, which is handed tv_count so the badge can
                                    // be updated.
                                    if (code == 1) {
                                        CartUtil.getCartCount(activity, tv_count, new OnCarCountListener() {
                                            @Override
                                            public void onCountListener(StringBean stringBean) {
                                                if (stringBean.getCodeState() == 1) {

                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });
                holder.setOnClickListener(R.id.iv_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the image viewer with a one-element list holding just this item's
                        // image, under the same "img_list" key the banner uses.
                        ArrayList<String> list = new ArrayList<>();
                        list.add(item.getImagePath());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("img_list", list);
                        gotoActivity(ImgActivity.class, false, bundle);
                    }
                });

            }

            @Override
            public int getItemCount() {
                // Caps the list at five rows: 8 related goods show 5, and 3 show 3.
                return goodsList.size() <= 5 ? goodsList.size() : 5;
            }
        };
        rv.setFocusable(false);
        emptyWrapper = new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    protected void initData() {
        titleList = Arrays.asList(getResources().getStringArray(R.array.goods_detail));
        shopInfo = (GetShopInfoBean.DataBean) getIntent().getSerializableExtra("shopInfo");
        goodsId = getIntent().getStringExtra("goodsId");
        // The request is asynchronous; its success handler casts fragmentList entries 0 and 1, so
        // the two fragments added below must stay in this order.
        requestGoodsInfo();
        for (int i = 0; i < titleList.size(); i++) {
            tab_view.addTab(tab_view.newTab().setText(titleList.get(i)));
        }
        fragmentList.add(new GoodsIntroduceFragment());
        fragmentList.add(new PersonevaluateFragment());
        // The pager count comes from titleList while pages come from fragmentList, so the
        // goods_detail array has to keep one title per fragment.
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        vp.setAdapter(myAdapter);
        tab_view.setupWithViewPager(vp);
        // An empty image list keeps the banner valid until banner.update supplies the real images.
        banner.setImages(new ArrayList<>())
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(this)
                .start();
        for (int i = 0; i < 2; i++) {
            strings.add("");
        }
        commonAdapter.notifyDataSetChanged();
        requestGetInfoConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CartUtil.getCartCount(activity, tv_count, new OnCarCountListener() {
            @Override
            public void onCountListener(StringBean stringBean) {
                if (stringBean.getCodeState() == 1) {

                }
            }
        });
    }

    @Override
    protected void initEvent() {
        tv_pay.setOnClickListener(this);
        iv_goto_car.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_add_car.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ov_collect.setOnClickListener(this);
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("goodsId", goodsList.get(position).getGoodsId());
                gotoActivity(GoodsDetailActivity.class, false, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        ShareManager shareManager = new ShareManager(activity, getString(R.string.app_name), getString(R.string.app_name), new UMImage(activity, R.mipmap.ic_launcher), shareUrl);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                initTotalPop();
                break;
            case R.id.ov_collect:
                if ((boolean) AppSharePreferenceMgr.get(activity, "is_Login", false)) {
                    CollectUtil.addCollect(activity, 1, goodsId, new OnCarListener() {
                        @Override
                        public void onListener(int num) {

                        }
                    });
                } else {
                    gotoActivity(LoginActivity.class);
                }
                break;
            case R.id.tv_back:
                // With shopInfo present, finishing returns to the previous screen; otherwise
                // BusinessHomeActivity is opened with "shop_id" from shopId, and this screen then
                // closes.
                if (shopInfo != null) {
                    finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", "" + shopId);
                    gotoActivity(BusinessHomeActivity.class, false, bundle);
                    finish();
                }
                break;
            case R.id.iv_goto_car:
                if ((boolean) AppSharePreferenceMgr.get(activity, "is_Login", false)) {
                    gotoActivity(ShopCarActivity.class);
                } else {
                    gotoActivity(LoginActivity.class);
                }
                break;
            case R.id.tv_add_car:
                // Same add-to-cart flow as the list icon, but for the goods shown on this screen.
                if ((boolean) AppSharePreferenceMgr.get(activity, "is_Login", false)) {
                    CartUtil.addCard(activity, goodsId, new OnCarListener() {
                        @Override
                        public void onListener(int code) {
                            if (code == 1) {
                                CartUtil.getCartCount(activity, tv_count, new OnCarCountListener() {
                                    @Override
                                    public void onCountListener(StringBean stringBean) {
                                        if (stringBean.getCodeState() == 1) {

                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    gotoActivity(LoginActivity.class);
                }
                break;
            case R.id.tv_pay:
                if (goodsDetai == null) { // the goods' detail has not come back: nothing to order
                    break;
                }
                if ((boolean) AppSharePreferenceMgr.get(activity, "is_Login", false)) {
                    Bundle bundle = new Bundle();
                    // Hands the loaded detail and the shop info to writeActivity as serializable
                    // extras; a successful payment later closes this screen through the broadcast
                    // below.
                    bundle.putSerializable("goodsDetai", goodsDetai);
                    bundle.putSerializable("shopInfo", shopInfo);
                    gotoActivity(writeActivity.class, false, bundle);
                } else {
                    gotoActivity(LoginActivity.class);
                }
                break;
            // These three ids belong to the share popup, not the layout; getChildView registers
            // them, and each case dismisses the popup after sharing.
            case R.id.tv_weixin://微信
                shareManager.shareURLWEIXIN();
                sharePopuWindow.dismiss();
                break;
            case R.id.tv_pyq://朋友圈
                shareManager.shareURLWEIXINCircle();
                sharePopuWindow.dismiss();
                break;
            case R.id.tv_qq://qq
                shareManager.shareURLQQ();
                sharePopuWindow.dismiss();
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        ArrayList<String> list = new ArrayList<>();
        list.addAll(goodsDetai.getImageList());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("img_list", list);
        gotoActivity(ImgActivity.class, false, bundle);
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pw_share:
                view.findViewById(R.id.tv_weixin).setOnClickListener(this);
                view.findViewById(R.id.tv_pyq).setOnClickListener(this);
                view.findViewById(R.id.tv_qq).setOnClickListener(this);
                break;
        }
    }

    /**
     * Pages come from fragmentList and titles from titleList; the same fragment instances are kept
     * so the detail response can fill them later.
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

    //请求商品详情
    private void requestGoodsInfo() {
        // The progress indicator is hidden on all three outcomes: code 1, any other code (its
        // message is shown as a toast), and a request error.
        showProgress();
        OkGo.<GetGoodsDetailBean>post("https://api.shop.example/api/SHOP/GetGoodsInfo")
                .params("id", goodsId)
                .execute(new JsonCallback<GetGoodsDetailBean>() {
                    @Override
                    public void onSuccess(Response<GetGoodsDetailBean> response) {
                        GetGoodsDetailBean stringBean = response.body();
                        if (stringBean.getCodeState() == 1) {
                            hideProgress();
                            goodsDetai = stringBean.getData();
                            // Appends the related goods to the list the adapter holds, then
                            // notifies emptyWrapper, the adapter actually attached to rv.
                            goodsList.addAll(goodsDetai.getGoodsList());
                            emptyWrapper.notifyDataSetChanged();
                            tv_title.setText(goodsDetai.getName());
                            tv_price.setText("¥" + goodsDetai.getSalePrice() + "/" + goodsDetai.getGoodsSpec());
                            tv_num.setText("已售" + goodsDetai.getSaleCount() + "件");
                            tv_shop_name.setText(goodsDetai.getShopName());
                            shop_num.setText("店铺编号:" + goodsDetai.getShopSN());
                            banner.update(goodsDetai.getImageList());
                            // Stored here so tv_back can open the right shop when no shopInfo came
                            // with the intent.
                            shopId = goodsDetai.getShopId();
                            // The content arrives escaped; it is unescaped before being loaded
                            // into the introduction fragment as its web content.
                            String escape = EscapeUtils.unescape(goodsDetai.getContent());
                            GoodsIntroduceFragment fragment = (GoodsIntroduceFragment) fragmentList.get(0);
                            fragment.setWeb(escape);
                            PersonevaluateFragment personevaluateFragment = (PersonevaluateFragment) fragmentList.get(1);
                            // The comment fragment gets the comment list together with the whole
                            // response bean.
                            personevaluateFragment.setAda(goodsDetai.getCommentList(), stringBean);
                        } else {
                            hideProgress();
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetGoodsDetailBean> response) {
                        super.onError(response);
                        hideProgress();
                    }
                });

    }

    //获取app设置
    private void requestGetInfoConfig() {
        // Runs without a progress indicator; if the code is not 1 or the request fails, shareUrl
        // keeps its previous value, null at first.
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

    private void initTotalPop() {
        // A new popup is built only when none exists or the last one is closed, so repeated taps
        // while it is visible do not stack popups.
        if (sharePopuWindow == null || !sharePopuWindow.isShowing()) {
            sharePopuWindow = new CommonPopupWindow.Builder(activity)
                    .setView(R.layout.pw_share)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 120))
                    .setViewOnclickListener(this)
                    .setOutsideTouchable(true).setBackGroundLevel(0.5f)
                    .create();
            // Shown full width, 120 dp tall, anchored to the bottom of the root layout, with the
            // rest of the screen dimmed to level 0.5.
            sharePopuWindow.showAtLocation(activity_goods_detail, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // Only the "pay_succees" identifier closes this screen; other broadcasts are left to the
        // base class call above.
        if ("pay_succees".equals(identifyCode)) {
            finish();
        }
    }
}
