/*
 * Shows one shop's page: a header with the shop's details, a paged goods list that can be filtered
 * by goods type and sorted, and a cart badge. initViews builds the views and the list adapter,
 * initData reads the shop id from the intent extras and sends the shop-info, goods-type and
 * goods-list POST requests, and initEvent wires taps, scrolling, pull-to-refresh and load-more.
 * The list requests share pageIndex, typeId, orderBy and goodsList. A new filter choice or a
 * refresh resets pageIndex to 1 and clears goodsList before requesting again, while load-more
 * raises pageIndex and appends.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.layoutManage.FullyLinearLayoutManager;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.util.AppSharePreferenceMgr;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.Data;
import com.jalbetia.intelligentarbagecollection.bean.GetShopInfoBean;
import com.jalbetia.intelligentarbagecollection.bean.GoodsListBean;
import com.jalbetia.intelligentarbagecollection.bean.ShopTypeListBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.listener.OnCarCountListener;
import com.jalbetia.intelligentarbagecollection.listener.OnCarListener;
import com.jalbetia.intelligentarbagecollection.util.CartUtil;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.StringUtil;
import com.jalbetia.intelligentarbagecollection.view.ObserveScrollView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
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
 * The filter bar exists twice, as the views with the "1" suffix and those without. Every tab tap
 * recolours and reselects both copies so they always show the same state.
 */
public class BusinessHomeActivity extends BaseActivity {
    /**
     * Stays null until GetShopInfo succeeds. Item taps pass it on unchanged, so a tap before then
     * sends null to the detail screen.
     */
    private GetShopInfoBean.DataBean shopInfo;
    private RefreshLayout mRefreshLayout;
    private ImageView iv_back;
    private ImageView iv_car;
    private TextView tv_title;
    private TextView tv_title_two;
    private TextView tv_opentime;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_address;
    private TextView tv_count;
    private TextView tv_good_detail;
    private LinearLayout ll;
    private LinearLayout ll_business1;
    private LinearLayout ll_business;
    private TextView tv_business1;
    private TextView tv_business;
    private LinearLayout ll_type1;
    private TextView tv_type1;
    private LinearLayout ll_type;
    private TextView tv_type;
    private LinearLayout ll_top;
    private ArrayList<String> strings = new ArrayList<>();
    /**
     * Picker entries for goods types. Index 0 is the all-items entry, and each index lines up with
     * the same index in typeIdList.
     */
    private ArrayList<Data> businessList = new ArrayList<>();
    /**
     * Sort options loaded from R.array.orderBy; a picked position p becomes orderBy p+1.
     */
    private ArrayList<Data> typeList = new ArrayList<>();
    /**
     * Type ids parallel to businessList. The leading "" stands for no type filter.
     */
    private List<String> typeIdList = new ArrayList<>();
    /**
     * Tells the shared picker callback which list is showing: true for the sort list, false for
     * goods types. It is set in onClick before initPick runs.
     */
    private boolean isOrderByPick;
    /**
     * Matches the first sort option, since positions map to orderBy as p+1.
     */
    private String orderBy = "1";
    private String typeId = "";
    private OptionsPickerView optionsPickerView;
    private ObserveScrollView obscro;
    /**
     * The header height that decides when the pinned filter bar appears. It stays 0 until the
     * first scroll event reads a non-zero measured height.
     */
    private int top_height;
    private RecyclerView rv;
    private List<String> orderByList = new ArrayList<>();
    /**
     * One-based page number sent with every goods-list request.
     */
    private int pageIndex = 1;
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;
    /**
     * Backing list shared with commonAdapter; changes are announced through emptyWrapper.
     */
    private List<GoodsListBean.DataBean> goodsList = new ArrayList<>();
    private ClassicsHeader mClassicsHeader;
    private String shopId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_business_home;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRefreshLayout = findViewById(R.id.smartLayout);
        // A random offset below 7 * 24 * 3600 * 1000 = 604,800,000 ms, so the header's last-update
        // time starts somewhere within the past seven days. The product fits in an int.
        int deta = new Random().nextInt(7 * 24 * 3600 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));


         iv_back = findViewById(R.id.iv_back);
         iv_car = findViewById(R.id.iv_car);
         tv_title = findViewById(R.id.tv_title);
         tv_title_two = findViewById(R.id.tv_title_two);
         tv_opentime = findViewById(R.id.tv_opentime);
         iv_left = findViewById(R.id.iv_left);
         iv_right = findViewById(R.id.iv_right);
         tv_address = findViewById(R.id.tv_address);
         tv_count = findViewById(R.id.tv_count);
         tv_good_detail = findViewById(R.id.tv_good_detail);
         ll = findViewById(R.id.ll);
         ll_business1 = findViewById(R.id.ll_business1);
         ll_business = findViewById(R.id.ll_business);
         tv_business1 = findViewById(R.id.tv_business1);
         tv_business = findViewById(R.id.tv_business);
         ll_type1 = findViewById(R.id.ll_type1);
         tv_type1 = findViewById(R.id.tv_type1);
         ll_type = findViewById(R.id.ll_type);
         tv_type = findViewById(R.id.tv_type);
         obscro = findViewById(R.id.obscro);
         ll_top = findViewById(R.id.ll_top);
        // Starts with the goods-type tab selected, matching the initial false value of
        // isOrderByPick.
        tv_business.setSelected(true);
        tv_business1.setSelected(true);


        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new FullyLinearLayoutManager(activity));
        rv.setFocusable(false);
        // Binds each goods row: image, name, "¥price/spec" and the sold count. The add-to-cart and
        // image buttons capture the row's item.
        commonAdapter = new CommonAdapter<GoodsListBean.DataBean>(activity, R.layout.adapter_business_home, goodsList) {
            @Override
            protected void convert(ViewHolder holder, final GoodsListBean.DataBean item, int position) {
                ImageView iv_left = holder.getView(R.id.iv_left);
                GlideUtil.setImg(activity, item.getImagePath(), iv_left);
                holder.setText(R.id.tv_title, item.getName());
                holder.setText(R.id.tv_detail, "¥" + item.getSalePrice() + "/" + item.getGoodsSpec());
                holder.setText(R.id.tv_num, "已售" + item.getSaleCount() + "件");
                holder.setOnClickListener(R.id.iv_add_car, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the stored is_Login flag, treating an unset value as logged out,
                        // and sends the user to LoginActivity instead of touching the cart.
                        if (!(boolean) AppSharePreferenceMgr.get(activity, "is_Login", false)) {
                            gotoActivity(LoginActivity.class);
                        } else {
                            CartUtil.addCard(activity, item.getGoodsId(), new OnCarListener() {
                                @Override
                                public void onListener(int code) {
                                    // A code of 1 means the item was added; the cart count is then
                                    // fetched again into tv_count.
                                    if (code == 1) {
                                        // refresh the cart badge after adding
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
                    public void onClick(View view) {
                        // The image viewer gets a one-element img_list holding just this item's
                        // image.
                        ArrayList<String> list = new ArrayList<>();
                        list.add(item.getImagePath());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("img_list", list);
                        gotoActivity(ImgActivity.class, false, bundle);
                    }
                });
            }
        };
        obscro.smoothScrollTo(0, 0);
        // The wrapper shows empty_view while goodsList is empty, so every refresh notifies the
        // wrapper rather than commonAdapter.
        emptyWrapper = new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    protected void initData() {
        // Every request in this screen sends this id, so it is read before any of them go out.
        shopId = getIntent().getExtras().getString("shop_id");
        requestGetShopinfo();
        requestShopTypeList();
        // Each sort name becomes a Data entry in typeList in array order, so picker position i
        // corresponds to orderBy i+1.
        String[] stingarr = activity.getResources().getStringArray(R.array.orderBy);
        for (int i = 0; i < stingarr.length; i++) {
            Data data = new Data();
            data.setName(stingarr[i]);
            typeList.add(data);
        }

        orderByList = StringUtil.getOnetList();
        requestGoodsList();
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        ll_business1.setOnClickListener(this);
        ll_business.setOnClickListener(this);
        ll_type1.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        iv_car.setOnClickListener(this);
        obscro.setScrollListener(new ObserveScrollView.ScrollListener() {
            @Override
            public void scrollOritention(int l, int t, int oldl, int oldt) {
                // Measured lazily because the header may not be laid out when the listener is
                // attached.
                if (top_height == 0) {
                    top_height = ll_top.getMeasuredHeight();
                }
                // show the pinned filter bar once the shop header is scrolled past
                if (t >= top_height) {
                    // For example, with a 300 px header, t = 299 keeps the bar hidden and t = 300
                    // shows it.
                    ll.setVisibility(View.VISIBLE);


                } else {
                    ll.setVisibility(View.GONE);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resets to page 1 and empties the list before requesting, so the fresh first page
                // replaces the old rows instead of being appended to them.
                pageIndex = 1;
                goodsList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestGoodsList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the request; the onError handler in requestGoodsList lowers it
                // again if the page fails to load.
                pageIndex = pageIndex + 1;
                requestGoodsList();
            }
        });
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // The listener sits on commonAdapter, so position indexes goodsList directly.
                bundle.putString("goodsId", goodsList.get(position).getGoodsId());
                bundle.putSerializable("shopInfo", shopInfo);
                gotoActivity(GoodsDetailActivity.class, false, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The four tab cases reduce to two behaviours. Either goods-type tab opens the picker on
        // businessList with isOrderByPick false, and either sort tab opens it on typeList with
        // true. The selected label gets colour c3 and the other c6.
        switch (view.getId()) {
            case R.id.ll_business:
                isOrderByPick = false;
                tv_business1.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_type1.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_business1.setSelected(true);
                tv_type1.setSelected(false);
                tv_business.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_type.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_business.setSelected(true);
                tv_type.setSelected(false);
                initPick(businessList);
                break;
            case R.id.ll_type:
                isOrderByPick = true;
                tv_business1.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_type1.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_business1.setSelected(false);
                tv_type1.setSelected(true);
                tv_business.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_type.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_business.setSelected(false);
                tv_type.setSelected(true);
                initPick(typeList);
                break;
            case R.id.ll_business1:
                isOrderByPick = false;
                tv_business1.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_type1.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_business1.setSelected(true);
                tv_type1.setSelected(false);
                tv_business.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_type.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_business.setSelected(true);
                tv_type.setSelected(false);
                initPick(businessList);
                break;
            case R.id.ll_type1:
                isOrderByPick = true;
                tv_business1.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_type1.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_business1.setSelected(false);
                tv_type1.setSelected(true);
                tv_business.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_type.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_business.setSelected(false);
                tv_type.setSelected(true);
                initPick(typeList);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_car:
                // Same login gate as adding to the cart: logged-out users go to LoginActivity
                // instead of the cart.
                if (!(boolean) AppSharePreferenceMgr.get(activity, "is_Login", false)) {
                    gotoActivity(LoginActivity.class);
                } else {
                    gotoActivity(ShopCarActivity.class);
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the badge every time the screen returns to the foreground, such as after
        // visiting ShopCarActivity or logging in.
        CartUtil.getCartCount(activity, tv_count, new OnCarCountListener() {
            @Override
            public void onCountListener(StringBean stringBean) {
                if (stringBean.getCodeState() == 1) {
                }
            }
        });
    }

    /**
     * Builds a new picker on each call, bound to the given list. The selection callback uses
     * isOrderByPick, as set just before the call, to decide whether the chosen index is a sort
     * order or a goods type.
     */
    private void initPick(final ArrayList<Data> pickList) {

        optionsPickerView = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // businessList stays empty until GetGoodsTypeList succeeds, so a selection from an
                // empty picker changes nothing.
                if (pickList.isEmpty()) {
                    return;
                }
                String tx = pickList.get(options1).getName();
                if (isOrderByPick) {
                    tv_type.setText(tx);
                    tv_type1.setText(tx);
                    // Position to sort code, e.g. the third option (index 2) gives "3".
                    orderBy = (options1 + 1) + "";
                    pageIndex = 1;
                    goodsList.clear();
                    emptyWrapper.notifyDataSetChanged();
                    requestGoodsList();
                    // Scrolls so the list starts just under the header. Because t then reaches
                    // top_height, the pinned filter bar is shown.
                    obscro.smoothScrollTo(0, ll_top.getMeasuredHeight());
                } else {
                    tv_business.setText(tx);
                    tv_business1.setText(tx);
                    // Same index as in businessList; index 0 gives "", which drops the type
                    // filter.
                    typeId = typeIdList.get(options1);
                    pageIndex = 1;
                    goodsList.clear();
                    emptyWrapper.notifyDataSetChanged();
                    requestGoodsList();
                    obscro.smoothScrollTo(0, ll_top.getMeasuredHeight());

                }
            }
        })

                .setLayoutRes(R.layout.pick_comment, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        v.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                optionsPickerView.dismiss();
                            }
                        });
                        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the current wheel position to onOptionsSelect
                                // before the picker closes; cancel only closes it.
                                optionsPickerView.returnData();
                                optionsPickerView.dismiss();
                            }
                        });
                    }
                })
                .build();
        optionsPickerView.setPicker(pickList);
        optionsPickerView.show();

    }


    /**
     * Fills businessList and typeIdList together, first with the all-items entry and "", then one
     * entry per returned type, keeping both lists index-aligned. It appends on each call and is
     * called once, from initData. On a failed code it shows the server message and leaves both
     * lists empty.
     */
    private void requestShopTypeList() {
        OkGo.<ShopTypeListBean>post("https://api.shop-service.example/api/SHOP/GetGoodsTypeList")
                .params("id", shopId)
                .execute(new JsonCallback<ShopTypeListBean>() {
                    @Override
                    public void onSuccess(Response<ShopTypeListBean> response) {
                        ShopTypeListBean stringBean = response.body();
                        if (stringBean.getCodeState() == 1) {
                            Data data1 = new Data();
                            data1.setName("全部商家");
                            typeIdList.add("");
                            businessList.add(data1);
                            for (int i = 0; i < stringBean.getData().size(); i++) {

                                Data data = new Data();
                                data.setName(stringBean.getData().get(i).getTypeName());
                                typeIdList.add(stringBean.getData().get(i).getTypeId());
                                businessList.add(data);
                            }

                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }

                    }
                });
    }

    /**
     * Sends the current filters with a page size of 10. The same callback serves refresh,
     * load-more and filter changes, so both finishRefresh and finishLoadmore run on every
     * response. A successful page is appended to goodsList.
     */
    private void requestGoodsList() {
        showProgress();
        OkGo.<GoodsListBean>post("https://api.shop-service.example/api/SHOP/GetGoodsList")
                .params("shopId", shopId)
                .params("typeId", typeId)
                .params("orderBy", orderBy)
                .params("pageIndex", pageIndex)
                .params("pageSize", 10)
                .execute(new JsonCallback<GoodsListBean>() {
                    @Override
                    public void onSuccess(Response<GoodsListBean> response) {
                        hideProgress();
                        GoodsListBean stringBean = response.body();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        // Only a codeState of 1 adds rows; any other value shows the server
                        // message and leaves the list unchanged.
                        if (stringBean.getCodeState() == 1) {
                            goodsList.addAll(stringBean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GoodsListBean> response) {
                        super.onError(response);
                        if (mRefreshLayout != null) {
                            hideProgress();
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadmore();
                        }
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page again. For example, if page 3 fails, pageIndex goes back to 2 and
                        // the next load-more requests 3. Page 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Fills the header from the shop record and keeps that record in shopInfo for the goods detail
     * screen. Responses with any other codeState change nothing.
     */
    private void requestGetShopinfo() {
        OkGo.<GetShopInfoBean>post("https://api.shop-service.example/api/SHOP/GetShopInfo")
                .params("id", shopId)
                .execute(new JsonCallback<GetShopInfoBean>() {
                    @Override
                    public void onSuccess(Response<GetShopInfoBean> response) {
                        GetShopInfoBean getShopInfoBean = response.body();
                        if (getShopInfoBean.getCodeState() == 1) {
                            shopInfo = getShopInfoBean.getData();
                            // The logo goes into the header's iv_left, which is a different view
                            // from the row image of the same name in the adapter.
                            GlideUtil.setImg(activity, getShopInfoBean.getData().getLogoUrl(), iv_left);
                            tv_title.setText(getShopInfoBean.getData().getName());
                            tv_title_two.setText(getShopInfoBean.getData().getName());
                            tv_address.setText(getShopInfoBean.getData().getAddress());
                            // Header texts combine the on-sale and sold counts, and the start and
                            // end of opening hours.
                            tv_good_detail.setText("在售产品" + getShopInfoBean.getData().getGoodsCount() + "份/已售出" + getShopInfoBean.getData().getSaleCount() + "份");
                            tv_opentime.setText("营业时间:" + getShopInfoBean.getData().getStartTime() + "-" + getShopInfoBean.getData().getEndTime());
                            // State 1 shows the open icon and 2 the closed icon; any other value
                            // leaves iv_right as it was.
                            if (getShopInfoBean.getData().getState() == 1) {
                                iv_right.setImageResource(R.drawable.icon_open);
                            } else if (getShopInfoBean.getData().getState() == 2) {
                                iv_right.setImageResource(R.drawable.icon_close);
                            }
                        }
                    }
                });
    }


    @Override
    public void onCommonBroadcastReceive(Intent intent, String code) {
        super.onCommonBroadcastReceive(intent, code);
        // A "pay_succees" broadcast closes this screen, and "login_out" hides the cart badge
        // because the count no longer applies.
        if ("pay_succees".equals(code)) {
            finish();
        } else if ("login_out".equals(code)) {
            tv_count.setVisibility(View.GONE);
        }
    }

}
