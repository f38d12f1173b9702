/*
 * Shows a four-column grid of category tiles for one of two tabs, fetched from the server, and
 * opens a different screen when a tile is tapped. The tab is chosen first by the "type_flag"
 * intent extra in initData, then by taps on ll_shop or ll_service. Each path recolours the labels,
 * swaps the visible underline, empties typeIdList and calls one of the two request methods. Both
 * requests refill the shared typeIdList and set listType, which convert and the click listener
 * read to decide how position 0 is drawn and where a tap goes.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.ShopTypeListBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;
import java.util.List;

public class AllClassifyActivity extends BaseActivity {

    private LinearLayout ll_shop;
    private TextView tv_shop;
    private LinearLayout ll_shop_line;
    private LinearLayout ll_service;
    private TextView tv_service;
    private LinearLayout ll_service_line;
    private RecyclerView recycle;
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;
    /**
     * 1 after the goods-type request succeeds, 2 after the service-type request succeeds, 0 before
     * either; it records which list typeIdList currently holds, not which tab is highlighted, and
     * while it is 0 taps open nothing.
     */
    private int listType;
    private int[] imgList = {
            R.drawable.icon_slide_1,
            R.drawable.icon_slide_2,
            R.drawable.icon_slide_3,
            R.drawable.icon_slide_4,
            R.drawable.icon_slide_5,
            R.drawable.icon_slide_6,
            R.drawable.icon_slide_7,
            R.drawable.icon_slide_8,
    };
    private ArrayList<Integer> buttonList = new ArrayList<>();
    /**
     * Backing list shared by commonAdapter and the click listener; it is cleared and refilled in
     * place, never reassigned, because the adapter keeps this reference.
     */
    private List<ShopTypeListBean.DataBean> typeIdList = new ArrayList<>();
    /**
     * Tab chosen by the caller: 1 loads service types, 2 loads goods types, and any other value,
     * including the default 0, requests nothing and leaves the grid showing the empty view.
     */
    private int flag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_classify;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ll_shop = findViewById(R.id.ll_shop);
        tv_shop = findViewById(R.id.tv_shop);
        ll_shop_line = findViewById(R.id.ll_shop_line);
        ll_service = findViewById(R.id.ll_service);
        tv_service = findViewById(R.id.tv_service);
        ll_service_line = findViewById(R.id.ll_service_line);
        recycle = findViewById(R.id.recycle);

        // Four columns, so for example nine types lay out as rows of 4, 4 and 1.
        GridLayoutManager mgr = new GridLayoutManager(activity, 4);
        recycle.setLayoutManager(mgr);
        commonAdapter = new CommonAdapter<ShopTypeListBean.DataBean>(activity, R.layout.adapter_total_classfiy, typeIdList) {
            @Override
            protected void convert(ViewHolder holder, ShopTypeListBean.DataBean dataBean, int position) {
                ImageView iv = holder.getView(R.id.iv);
                // In the service list, index 0 is the entry that requestServiceTypeList prepends,
                // which has only a type name and no image path, so it gets a local icon and a
                // fixed label instead of a Glide load.
                if (listType == 2 && position == 0) {
                    iv.setImageResource(R.drawable.icon_run);
                    holder.setText(R.id.tv, "跑腿师傅");
                } else {
                    GlideUtil.setImg(activity, dataBean.getImagePath(), iv);
                    holder.setText(R.id.tv, dataBean.getTypeName());
                }
            }
        };
        // The wrapper shows empty_view while typeIdList has no items; it is the adapter attached
        // to the RecyclerView, so every change notification goes to emptyWrapper rather than to
        // commonAdapter.
        emptyWrapper = new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        recycle.setAdapter(emptyWrapper);
        // The listener is set on the inner adapter, so position indexes typeIdList directly and
        // the tapped DataBean is passed as the serializable "type" extra.
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", typeIdList.get(position));
                if (listType == 1) {
                    gotoActivity(TotalShoppingActivity.class, false, bundle);
                } else if (listType == 2) {
                    // Position 0 of the service list is the prepended entry, so it opens
                    // SearchReeandActivity without the bundle; the other service entries open
                    // HomeCleanActivity with it.
                    if (position == 0) {
                        gotoActivity(SearchReeandActivity.class);
                    } else {
                        gotoActivity(HomeCleanActivity.class, false, bundle);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        initTitle();

        flag = getIntent().getIntExtra("type_flag", 0);
        // Flag 1 highlights tv_shop in c3 with its underline yet requests service types, and flag
        // 2 does the reverse; onClick uses the same pairing for ll_shop and ll_service.
        if (flag == 1) {
            tv_service.setTextColor(getResources().getColor(R.color.c6));
            tv_shop.setTextColor(getResources().getColor(R.color.c3));
            ll_service_line.setVisibility(View.INVISIBLE);
            ll_shop_line.setVisibility(View.VISIBLE);
            typeIdList.clear();
            requestServiceTypeList();
        } else if (flag == 2) {
            tv_service.setTextColor(getResources().getColor(R.color.c3));
            tv_shop.setTextColor(getResources().getColor(R.color.c6));
            ll_service_line.setVisibility(View.VISIBLE);
            ll_shop_line.setVisibility(View.INVISIBLE);
            typeIdList.clear();
            requestShopTypeList();
        }
    }

    @Override
    protected void initEvent() {
        ll_shop.setOnClickListener(this);
        ll_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shop:
                tv_service.setTextColor(getResources().getColor(R.color.c6));
                tv_shop.setTextColor(getResources().getColor(R.color.c3));
                ll_service_line.setVisibility(View.INVISIBLE);
                ll_shop_line.setVisibility(View.VISIBLE);
                // The list is emptied and the wrapper notified before the request, so the old
                // tiles disappear at once and the empty view shows while waiting. If the server
                // returns a failure code, the grid stays empty.
                typeIdList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestServiceTypeList();
                break;
            case R.id.ll_service:
                tv_service.setTextColor(getResources().getColor(R.color.c3));
                tv_shop.setTextColor(getResources().getColor(R.color.c6));
                ll_service_line.setVisibility(View.VISIBLE);
                ll_shop_line.setVisibility(View.INVISIBLE);
                typeIdList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestShopTypeList();
                break;
        }
    }

    public void initTitle() {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.all_categories);
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //获取商品类型
    private void requestShopTypeList() {
        OkGo.<ShopTypeListBean>post("https://api.app.example/api/SHOP/GetShopTypeList")
                .execute(new JsonCallback<ShopTypeListBean>() {
                    @Override
                    public void onSuccess(Response<ShopTypeListBean> response) {
                        ShopTypeListBean stringBean = response.body();
                        // codeState 1 means success; any other value only shows the server message
                        // in a toast and leaves typeIdList unchanged.
                        if (stringBean.getCodeState() == 1) {
                            listType = 1;
                            // Clearing again here matters when responses overlap after quick tab
                            // switches: whichever response arrives last replaces the whole list
                            // and sets listType to match it.
                            typeIdList.clear();
                            typeIdList.addAll(stringBean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }

                    }
                });
    }

    //获取服务类型
    private void requestServiceTypeList() {
        OkGo.<ShopTypeListBean>post("https://api.app.example/api/Service/GetServiceTypeList")
                .execute(new JsonCallback<ShopTypeListBean>() {
                    @Override
                    public void onSuccess(Response<ShopTypeListBean> response) {
                        ShopTypeListBean stringBean = response.body();
                        if (stringBean.getCodeState() == 1) {
                            listType = 2;
                            typeIdList.clear();
                            // A DataBean holding only a type name is prepended, so every real
                            // service type moves one position down; convert and the click listener
                            // rely on this index 0 entry whenever listType is 2.
                            ShopTypeListBean.DataBean dataBean1 = new ShopTypeListBean.DataBean();
                            dataBean1.setTypeName("跑腿师傅");
                            typeIdList.add(dataBean1);
                            typeIdList.addAll(stringBean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(activity, stringBean.getMessage());
                        }
                    }
                });
    }


}
