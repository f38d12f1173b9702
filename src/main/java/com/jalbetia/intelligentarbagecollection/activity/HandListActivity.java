/*
 * Shows a paged, pull-to-refresh list of second-hand goods fetched from the server, and opens a
 * detail screen for a tapped row. initViews builds the refresh header and a RecyclerView whose
 * adapter, wrapped in an EmptyWrapper, draws secondList. initData fetches the first page, and
 * initEvent wires up refresh, load-more and item taps, so initViews must run before initEvent.
 * pageIndex and secondList are shared between those listeners and requestGetSecondHandGoodsList.
 * Refresh resets both, load-more advances the page, each successful response appends to the list,
 * and a failed load-more steps the page back.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.selvenor.decoration.MyDecoration;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetSecondHandGoodsListBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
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
import java.util.Locale;
import java.util.Random;

/**
 * 二手交易
 */
public class HandListActivity extends BaseActivity {

    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;
    private RecyclerView rv;
    private CommonAdapter commonAdapter;
    /**
     * Page to request next, counting from 1. Refresh sets it to 1, load-more increments it, and a
     * failed load-more decrements it again.
     */
    private int pageIndex=1;
    /**
     * Backing list for commonAdapter. Adapter positions index it directly, which the item click
     * listener relies on.
     */
    private ArrayList<GetSecondHandGoodsListBean.DataBean> secondList=new ArrayList<>();
    /**
     * Shows R.layout.empty_view while secondList is empty. Because it is the adapter attached to
     * rv, change notifications go through it rather than through commonAdapter.
     */
    private EmptyWrapper emptyWrapper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hand_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title= findViewById(R.id.title);
        title.setTitle(getString(R.string.second_hand_transactions));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout = findViewById(R.id.smartLayout);
        // Random offset below one week in milliseconds (7*24*60*60*1000 = 604,800,000, which fits
        // in an int). The header's last-update time therefore starts at some moment within the
        // past seven days.
        int deta=new Random().nextInt(7*24*60*60*1000);
        mClassicsHeader= (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()-deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat( new DynamicTimeFormat("更新于 %s"));
        rv= findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new MyDecoration(activity, LinearLayoutManager.VERTICAL));
        commonAdapter=new CommonAdapter<GetSecondHandGoodsListBean.DataBean>(activity,R.layout.adapter_hand_list,secondList) {
            @Override
            protected void convert(ViewHolder holder, GetSecondHandGoodsListBean.DataBean dataBean, int position) {
                // Loads an image only when the item has at least one, and then only the first.
                if (dataBean.getImageList().size()>0){
                    GlideUtil.setImg(activity,dataBean.getImageList().get(0),holder.getView(R.id.iv_head));
                }
                holder.setText(R.id.tv_title,""+dataBean.getName());
                holder.setText(R.id.tv_total,dataBean.getIntegral()+"积分");
                holder.setText(R.id.tv_address,""+dataBean.getAddress());
                // isEmpty treats both null and "" as no distance. Visibility is set in both
                // branches because rows are recycled and could keep a previous item's state.
                if (TextUtils.isEmpty(dataBean.getDistance())){
                    holder.setVisible(R.id.tv_distance,false);
                }else {
                    holder.setVisible(R.id.tv_distance,true);
                    holder.setText(R.id.tv_distance,""+dataBean.getDistance());
                }
                holder.setText(R.id.tv_state,""+dataBean.getStateName());

            }
        };
        emptyWrapper=new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    protected void initData() {
        requestGetSecondHandGoodsList();
    }

    @Override
    protected void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Starts over from page 1 and clears the list before requesting, so the fresh
                // first page is not appended after the old rows.
                pageIndex=1;
                secondList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestGetSecondHandGoodsList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advanced before the request. If the request fails, onError undoes the increment.
                pageIndex++;
                requestGetSecondHandGoodsList();
            }
        });
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle=new Bundle();
                // Because position indexes secondList directly, the tapped item's goodsId is
                // passed on as the "good_id" extra.
                bundle.putString("good_id",secondList.get(position).getGoodsId());
                gotoActivity(HandDetailActivity.class,false,bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts the city id and coordinates saved in preferences, falling back to "0" when absent,
     * along with pageIndex and a fixed page size of 12. A response with codeState 1 appends its
     * data; any other code leaves the list unchanged.
     */
    private void requestGetSecondHandGoodsList() {
        PostRequest<GetSecondHandGoodsListBean> request= OkGo.<GetSecondHandGoodsListBean>post("https://api.garbage-app.example/api/Secondhand/GetSecondhandGoodsList")
                .params("cityId", (String) AppSharePreferenceMgr.get(activity,"city_id","0"))
                .params("userId","")
                .params("latitude", (String) AppSharePreferenceMgr.get(activity,"latitude","0"))
                .params("longitude", (String) AppSharePreferenceMgr.get(activity,"longitude","0"))
                .params("pageIndex",pageIndex)
                .params("pageSize",12);
        request.execute(new JsonCallback<GetSecondHandGoodsListBean>() {
            @Override
            public void onSuccess(Response<GetSecondHandGoodsListBean> response) {
                // Both indicators are stopped because this callback does not know whether a
                // refresh or a load-more started the request.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
                GetSecondHandGoodsListBean getSecondHandGoodsListBean=response.body();
                if (getSecondHandGoodsListBean.getCodeState()==1){
                    secondList.addAll(getSecondHandGoodsListBean.getData());
                    emptyWrapper.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<GetSecondHandGoodsListBean> response) {
                super.onError(response);
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadmore();
                // Only pages above 1 roll back. For example, if load-more moves to page 3 and
                // fails, pageIndex returns to 2, so the next load-more asks for page 3 again.
                if (pageIndex>1){
                    pageIndex--;
                }
            }
        });
    }
}
