/*
 * Shows up to eight category tiles in a grid, loading either the service categories or the shop
 * categories depending on the "position" argument. initData picks the list type and starts the
 * matching POST request. The callback appends results into typeIdList, the same list the adapter
 * renders, then notifies the adapter. The adapter and the click listener both read listType and
 * typeIdList. They treat grid slot 7 as a "more" tile when the list holds more than eight entries,
 * and in the service list they treat slot 0 as the errand tile.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.mvp.BaseFragment;
import com.selvenor.okgo.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.AllClassifyActivity;
import com.jalbetia.intelligentarbagecollection.activity.HomeCleanActivity;
import com.jalbetia.intelligentarbagecollection.activity.SearchReeandActivity;
import com.jalbetia.intelligentarbagecollection.activity.TotalShoppingActivity;
import com.jalbetia.intelligentarbagecollection.bean.ShopTypeListBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TypeListFragment extends BaseFragment {
    private TextView tv_tvtvt;
    private CommonAdapter commonAdapter;
    /**
     * Filled in place by the request callbacks and never reassigned, so the adapter built in
     * initView keeps seeing the current contents after notifyDataSetChanged.
     */
    private List<ShopTypeListBean.DataBean> typeIdList = new ArrayList<>();
    private int listType;

    @Override
    protected void initData() {
        // The argument is zero-based, so position 0 gives 1 (service categories) and position 1
        // gives 2 (shop categories); any other value requests nothing and the grid stays empty.
        listType = getArguments().getInt("position") + 1;
        if (listType == 1) {
            requestServiceTypeList();
        } else if (listType == 2) {
            requestShopTypeList();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        GridView gridView = view.findViewById(R.id.fgv);
        gridView.setFocusable(false);
        commonAdapter = new CommonAdapter<ShopTypeListBean.DataBean>(baseActivity, R.layout.adapter_total_classfiy, typeIdList) {
            @Override
            protected void convert(ViewHolder viewHolder, final ShopTypeListBean.DataBean item, int position) {
                // The tile image comes from one of three places: a bundled drawable for service
                // slot 0, the "more" drawable for slot 7 when entries exceed eight, otherwise the
                // item's image path loaded through GlideUtil.
                ImageView iv = viewHolder.getView(R.id.iv);
                viewHolder.setText(R.id.tv, item.getTypeName());

                // For example, a service response of 12 types builds 10 entries, so slot 7 shows
                // the "更多" icon and label in place of the seventh server type; with 8 or fewer
                // entries every slot keeps its own name and image.
                if (typeIdList.size() > 8) {//分类超过8个
                    if (listType == 1 && position == 0) {
                        iv.setImageResource(R.drawable.icon_run);
                    } else if (position == 7) {
                        iv.setImageResource(R.drawable.icon_all_clissfy);
                        viewHolder.setText(R.id.tv, "更多");
                    } else {
                        GlideUtil.setImg(baseActivity, item.getImagePath(), iv);
                    }
                } else {
                    if (listType == 1 && position == 0) {
                        iv.setImageResource(R.drawable.icon_run);
                    } else {
                        GlideUtil.setImg(baseActivity, item.getImagePath(), iv);
                    }
                }


            }

            @Override
            public int getCount() {
                // Caps the grid at eight tiles however many entries were loaded, which is why slot
                // 7 is reused as the "more" tile.
                return typeIdList.size() < 8 ? typeIdList.size() : 8;//8 更多

            }
        };
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int positions, long l) {
                Bundle bundle = new Bundle();
                // The tapped entry is always attached as "type", even for targets that end up
                // launched without this bundle.
                bundle.putSerializable("type", typeIdList.get(positions));
                if (listType == 2) {//商城
                    // The "more" tile opens the full category screen, with type_flag telling it
                    // whether it came from the shop (2) or service (1) list.
                    if (positions == 7 && typeIdList.size() > 8) {//更多
                        bundle.putInt("type_flag", listType);//商城服务
                        gotoActivity(AllClassifyActivity.class, false, bundle);
                    } else {//商城
                        gotoActivity(TotalShoppingActivity.class, false, bundle);
                    }

                } else if (listType == 1) {//服务
                    if (positions == 7 && typeIdList.size() > 8) {//更多
                        bundle.putInt("type_flag", listType);//商城服务
                        gotoActivity(AllClassifyActivity.class, false, bundle);
                    } else if (positions == 0) {//跑腿
                        // The errand entry is a local placeholder with only a name, so it opens
                        // its screen with no bundle.
                        gotoActivity(SearchReeandActivity.class);
                    } else {
                        gotoActivity(HomeCleanActivity.class, false, bundle);
                    }
                }
            }
        });
        gridView.setAdapter(commonAdapter);
    }

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_type_list;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 分类
     */
    private void requestShopTypeList() {
        OkGo.<ShopTypeListBean>post("https://api.recycle.example/api/SHOP/GetShopTypeList")
                .execute(new JsonCallback<ShopTypeListBean>() {
                    @Override
                    public void onSuccess(Response<ShopTypeListBean> response) {
                        ShopTypeListBean stringBean = response.body();
                        // A code state of 1 means success; any other value leaves the list
                        // unchanged and shows the server's message as a toast.
                        if (stringBean.getCodeState() == 1) {
                            for (int i = 0; i < stringBean.getData().size(); i++) {
                                typeIdList.add(stringBean.getData().get(i));
                            }
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(baseActivity, stringBean.getMessage());
                        }
                    }
                });

    }

    private void requestServiceTypeList() {
        OkGo.<ShopTypeListBean>post("https://api.recycle.example/api/Service/GetServiceTypeList")
                .execute(new JsonCallback<ShopTypeListBean>() {
                    @Override
                    public void onSuccess(Response<ShopTypeListBean> response) {

                        ShopTypeListBean stringBean = response.body();
                        if (stringBean.getCodeState() == 1) {
                            // A synthetic first entry with only a name; convert gives service slot
                            // 0 the bundled errand icon instead of loading an image path.
                            ShopTypeListBean.DataBean paoTui = new ShopTypeListBean.DataBean();
                            paoTui.setTypeName("跑腿师傅");
                            typeIdList.add(paoTui);
                            for (int i = 0; i < stringBean.getData().size(); i++) {
                                // At most eight server types are copied (i from 0 to 7). A single
                                // "更多" placeholder is appended only when a ninth type exists, so
                                // the list holds 9 or 10 entries at most.
                                if (i > 7) {
                                    ShopTypeListBean.DataBean dataBean = new ShopTypeListBean.DataBean();
                                    dataBean.setTypeName("更多");
                                    typeIdList.add(dataBean);
                                    break;
                                }
                                typeIdList.add(stringBean.getData().get(i));
                            }

                            commonAdapter.notifyDataSetChanged();
                        } else {
                            AppToastMgr.Toast(baseActivity, stringBean.getMessage());
                        }
                    }
                });

    }

}
