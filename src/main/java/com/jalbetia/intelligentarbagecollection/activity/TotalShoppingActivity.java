/*
 * Lists nearby shops in a paged, pull-to-refresh list that can be filtered by shop type, sort
 * order and search keyword. initData sets the starting type from an optional "type" extra, starts
 * loading the type names for the business picker, and requests page 1. Refresh, a picker choice
 * and a search all clear shopList, reset pageIndex to 1 and request again; load-more only advances
 * pageIndex. requestShopInfoList reads the current keyword, typeId, orderBy and stored location on
 * every call, so these fields together form the query state. Both pickers are built by initPick
 * and are told apart by isOrderByPick.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.decoration.MyDecoration;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.util.AppKeyBoardMgr;
import com.selvenor.util.AppSharePreferenceMgr;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.Data;
import com.jalbetia.intelligentarbagecollection.bean.GetShopListBean;
import com.jalbetia.intelligentarbagecollection.bean.ShopTypeListBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.jalbetia.intelligentarbagecollection.util.StringUtil;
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
 * desc   : 商家
 */
@SuppressWarnings("all")
public class TotalShoppingActivity extends BaseActivity {


    private LinearLayout ll_business;
    private LinearLayout ll_type;
    private TextView tv_business;
    private TextView tv_type;
    private TextView tv_search;
    private ImageView iv_back;
    private RecyclerView rv;
    private ArrayList<String> strings = new ArrayList<>();
    //布尔值判断
    private boolean isOrderByPick;
    private OptionsPickerView optionsPickerView;
    /**
     * Display names for the type picker. They are filled in lockstep with typeIdList, so index i
     * in one list matches index i in the other.
     */
    private ArrayList<Data> businessList = new ArrayList<>();
    /**
     * Display names for the sort picker, taken from R.array.orderByOne and paired by index with
     * orderByList.
     */
    private ArrayList<Data> typeList = new ArrayList<>();
    //数据的加载
    private int pageIndex = 1;
    // 全部商家
    private String typeId = "";
    /**
     * Sort code sent until the user picks another sort order.
     */
    private String orderBy = "1";
    //店铺数据源
    private List<GetShopListBean.DataBean> shopList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;
    private RefreshLayout mRefreshLayout;
    private EditText et_search;
    private ClassicsHeader mClassicsHeader;
    /**
     * Type ids paired by index with businessList; index 0 is an empty id that stands for all
     * shops.
     */
    private List<String> typeIdList = new ArrayList<>();
    /**
     * Sort codes paired by index with typeList.
     */
    private List<String> orderByList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_total_shopping;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRefreshLayout = findViewById(R.id.smartLayout);
        //设置刷新时间
        int deta = new Random().nextInt(604800000);
        // 启用创建时间,"更新于 MM-dd HH:mm
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        // 启用动态创建时间,"更新于 x秒前" 之类
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        ll_business = findViewById(R.id.ll_business);
        ll_type = findViewById(R.id.ll_type);
        tv_business = findViewById(R.id.tv_business);
        tv_type = findViewById(R.id.tv_type);
        tv_search = findViewById(R.id.tv_search);
        et_search = findViewById(R.id.et_search);
        iv_back = findViewById(R.id.iv_back);
        //设置列表
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new MyDecoration(activity, LinearLayoutManager.VERTICAL));
        // Binds one row per shop. shopList is the backing list, so code that clears or appends to
        // it must then notify emptyWrapper.
        commonAdapter = new CommonAdapter<GetShopListBean.DataBean>(activity, R.layout.adapter_total_shop, shopList) {
            @Override
            protected void convert(ViewHolder holder, final GetShopListBean.DataBean dataBean, int i) {
                //店铺的图标
                ImageView iv_left = holder.getView(R.id.iv_left);
                GlideUtil.setImg(activity, dataBean.getLogoUrl(), iv_left);
                //店铺的名字
                holder.setText(R.id.tv_title, dataBean.getName());
                //店铺的地址
                holder.setText(R.id.tv_address, dataBean.getAddress());
                //店铺详情
                holder.setText(R.id.tv_good_detail, "在售产品" + dataBean.getGoodsCount() + "份/已售出" + dataBean.getSaleCount() + "份");
                //状态
                if (dataBean.getState() == 1) {
                    holder.setImageResource(R.id.iv_right, R.drawable.icon_open);
                } else if (dataBean.getState() == 2) {
                    holder.setImageResource(R.id.iv_right, R.drawable.icon_close);
                }
            }
        };
        // The wrapper shows empty_view while shopList is empty, which is why change notices go to
        // the wrapper rather than to commonAdapter.
        emptyWrapper = new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
        // In this screen the static search label is hidden and an editable search box is shown in
        // its place.
        tv_search.setVisibility(View.GONE);
        et_search.setVisibility(View.VISIBLE);
        et_search.setHint("搜索附近的店铺");
    }

    @Override
    protected void initData() {
        // 取出type值
        ShopTypeListBean.DataBean data = (ShopTypeListBean.DataBean) getIntent().getSerializableExtra("type");
        // If a type was passed in, its id and name become the starting filter; without one, typeId
        // stays empty, meaning all shops.
        tv_business.setSelected(true);
        if (data != null) {
            typeId = data.getTypeId();
            tv_business.setText(data.getTypeName());
        } else {
            tv_business.setText("全部商家");
            typeId = "";
        }
        //赋值排序数据
        String[] orderByOne = activity.getResources().getStringArray(R.array.orderByOne);
        // Builds the sort picker entries by name only; the matching sort codes come from
        // orderByList.
        for (int i = 0; i < orderByOne.length; i++) {
            Data data1 = new Data();
            data1.setName(orderByOne[i]);
            typeList.add(data1);
        }
        // This list must have the same order and length as R.array.orderByOne, because the picked
        // index reads from both.
        orderByList = StringUtil.getOnetList();

        // The type request is asynchronous. Until it succeeds, businessList stays empty and the
        // type picker does nothing on confirm.
        requestShopTypeList();
        requestShopInfoList();
    }


    @Override
    protected void initEvent() {
        ll_business.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears the list and shows the empty state before reloading from page 1.
                shopList.clear();
                emptyWrapper.notifyDataSetChanged();
                pageIndex = 1;
                requestShopInfoList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number is advanced before the request; onError steps it back if the
                // request fails.
                pageIndex++;
                requestShopInfoList();
            }
        });
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                //点击店铺商品将店铺id带过去
                if (shopList.get(position).getState() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", shopList.get(position).getShopId());
                    gotoActivity(BusinessHomeActivity.class, false, bundle);
                } else {
                    AppToastMgr.Toast(activity, getString(R.string.the_store_has_to_play_the));
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. Empty text shows a toast instead
                // of a request, and returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(et_search.getText().toString())) {
                        //关闭键盘
                        AppKeyBoardMgr.closeKeybord(et_search, activity);
                        shopList.clear();
                        emptyWrapper.notifyDataSetChanged();
                        pageIndex = 1;
                        // The keyword itself is not passed here; requestShopInfoList reads it from
                        // et_search.
                        requestShopInfoList();
                    } else {
                        AppToastMgr.show(activity, getString(R.string.please_input_search_content));
                    }
                }

                return false;
            }
        });

    }

    /**
     * 初始化显示
     */
    private void initPick(final ArrayList<Data> pickList) {
        //联级选择
        optionsPickerView = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Guards against an empty list, for example a type list that has not loaded yet,
                // so get(options1) is never called on an empty list.
                if (pickList.isEmpty()) {
                    return;
                }
                // options1 indexes pickList and also the paired id list. For example, picking
                // index 2 in the type picker sets typeId to typeIdList.get(2), which is the second
                // server type because index 0 holds the all-shops entry.
                String tx = pickList.get(options1).getName();
                if (isOrderByPick) {
                    tv_type.setText(tx);
                    orderBy = orderByList.get(options1);
                    shopList.clear();
                    emptyWrapper.notifyDataSetChanged();
                    pageIndex = 1;
                    requestShopInfoList();
                } else {
                    tv_business.setText(tx);
                    typeId = typeIdList.get(options1);
                    shopList.clear();
                    emptyWrapper.notifyDataSetChanged();
                    pageIndex = 1;
                    requestShopInfoList();
                }
            }
        }).setLayoutRes(R.layout.pick_comment, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // The custom layout replaces the picker's own buttons: cancel only closes the
                // picker, and confirm commits the current wheel position.
                v.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        optionsPickerView.dismiss();
                    }
                });
                v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData hands the selected position to the select listener above, and
                        // then the picker is closed.
                        optionsPickerView.returnData();
                        optionsPickerView.dismiss();
                    }
                });
            }
        })
                .build();
        // A new picker is built and shown on every tap, using whichever list the caller passed in.
        optionsPickerView.setPicker(pickList);
        optionsPickerView.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the type picker and highlights the type tab with c3, dimming the sort tab to
            // c6.
            case R.id.ll_business:
                isOrderByPick = false;
                //修改左右颜色
                tv_business.setSelected(true);
                tv_type.setSelected(false);
                tv_business.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                tv_type.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                initPick(businessList);
                break;
            case R.id.ll_type:
                // Opens the sort picker and highlights it the same way, with the tab colors
                // swapped.
                isOrderByPick = true;
                //修改左右颜色
                tv_business.setSelected(false);
                tv_type.setSelected(true);
                tv_business.setTextColor(ContextCompat.getColor(activity, R.color.c6));
                tv_type.setTextColor(ContextCompat.getColor(activity, R.color.c3));
                initPick(typeList);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 获取店铺数据
     */
    private void requestShopInfoList() {
        // The progress dialog is closed in both onSuccess and onError.
        showProgress();
        // Falls back to "0.0" for longitude and latitude and "115" for the city when those values
        // are not stored.
        OkGo.<GetShopListBean>post("https://api.shop-service.example/api/SHOP/GetShopList")
                .params("key", et_search.getText().toString())
                .params("typeId", typeId)
                .params("orderBy", orderBy)
                .params("longitude", (String) AppSharePreferenceMgr.get(activity, "longitude", "0.0"))
                .params("latitude", (String) AppSharePreferenceMgr.get(activity, "latitude", "0.0"))
                .params("cityId", (String) AppSharePreferenceMgr.get(activity, "city_id", "115"))
                .params("pageIndex", pageIndex)
                .params("pageSize", 10)
                .execute(new JsonCallback<GetShopListBean>() {
                    @Override
                    public void onSuccess(Response<GetShopListBean> response) {
                        final GetShopListBean stringBean = response.body();
                        hideProgress();
                        // Both finish calls are made because the callback cannot tell whether a
                        // refresh or a load-more started the request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        if (stringBean.getCodeState() == 1) {
                            // Appends the page to the list, so page 2 follows page 1 on screen;
                            // refresh and filter changes clear the list beforehand.
                            shopList.addAll(stringBean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetShopListBean> response) {
                        super.onError(response);
                        hideProgress();
                        if (mRefreshLayout != null) {
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadmore();
                        }
                        // Undoes the load-more increment, so the next load-more asks for the same
                        // page again; page 1 is never reduced further.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * 获取店铺分类
     */
    private void requestShopTypeList() {

        // Takes no parameters. The results are appended, not cleared, so this request must run
        // only once per screen.
        OkGo.<ShopTypeListBean>post("https://api.shop-service.example/api/SHOP/GetShopTypeList")
                .execute(new JsonCallback<ShopTypeListBean>() {
                    @Override
                    public void onSuccess(Response<ShopTypeListBean> response) {
                        final ShopTypeListBean stringBean = response.body();
                        if (stringBean.getCodeState() == 1) {
                            // Puts the all-shops entry at index 0 with an empty id, matching the
                            // empty typeId used when no type is passed in.
                            Data data = new Data();
                            data.setName("全部商家");
                            typeIdList.add("");
                            businessList.add(data);
                            for (int i = 0; i < stringBean.getData().size(); i++) {
                                Data data2 = new Data();
                                data2.setName(stringBean.getData().get(i).getTypeName());
                                typeIdList.add(stringBean.getData().get(i).getTypeId());
                                businessList.add(data2);
                            }


                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }

                });
    }

    /**
     * 接收广播
     */
    @Override
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
        super.onCommonBroadcastReceive(intent, identifyCode);
        // Closes this list when a pay_succees broadcast arrives.
        if ("pay_succees".equals(identifyCode)) {
            finish();
        }
    }
}
