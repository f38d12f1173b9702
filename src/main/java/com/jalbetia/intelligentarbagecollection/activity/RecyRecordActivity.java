/*
 * Shows a paged list of the signed-in user's recycling orders. Each request posts the user id
 * saved in shared preferences, a page size of 12 and the current page number. A successful reply
 * appends its rows to a list that the adapter shares. Pull-to-refresh resets to page 1 and clears
 * the list first. Load-more asks for the next page. A failed request steps the page number back so
 * the same page can be asked for again.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetRecyclingIrderListBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RecyRecordActivity extends BaseActivity {

    /**
     * One-based page number read by every request. Refresh sets it to 1, load-more raises it by
     * one, and a failed request lowers it again.
     */
    private int pageIndex = 1;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private RecyclerView rv;
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;
    /**
     * Backing list handed to the adapter by reference. Pages are appended to it in place, and the
     * views are refreshed through emptyWrapper, which shows the empty layout while this list has
     * no rows.
     */
    private ArrayList<GetRecyclingIrderListBean.DataBean> recyclingList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recy_record;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.recycling_records));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mRefreshLayout = findViewById(R.id.smartLayout);
        // Random offset below 7 days in milliseconds (7*24*60*60*1000 = 604,800,000, which fits in
        // an int). It is subtracted from the current time, so the header shows a last-update time
        // somewhere in the past week.
        int deta = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));


        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        commonAdapter = new CommonAdapter<GetRecyclingIrderListBean.DataBean>(activity, R.layout.adapter_recyc_record, recyclingList) {
            @Override
            protected void convert(ViewHolder holder, GetRecyclingIrderListBean.DataBean dataBean, int position) {
                // The first row hides its time and its divider line, and every later row shows
                // both. The time text is still set below for every row, including the first.
                if (position == 0) {
                    holder.setVisible(R.id.tv_time, false);
                    holder.setVisible(R.id.line, false);
                } else {
                    holder.setVisible(R.id.tv_time, true);
                    holder.setVisible(R.id.line, true);
                }

                // Builds text such as type "X" with weight 2.5 into "X:2.5kg".
                holder.setText(R.id.tv_type, dataBean.getDustbinType() + ":" + dataBean.getWeight() + "kg");
                holder.setText(R.id.tv_total, "积分:" + dataBean.getIntegral() + "分");
                holder.setText(R.id.tv_my_total, "余额" + dataBean.getBalance() + "分");
                holder.setText(R.id.tv_time, "" + dataBean.getCreateTime());
                GlideUtil.setImg(activity, dataBean.getStationImage(), holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, "" + dataBean.getStationName());
                holder.setText(R.id.tv_add, "" + dataBean.getStationAddress());
            }
        };
        // Wraps the adapter so the empty_view layout appears when the list is empty. Notify calls
        // go to this wrapper because it is the adapter the RecyclerView holds.
        emptyWrapper = new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);

    }

    @Override
    protected void initData() {
        requestGetRecyclingOrderList();
    }

    @Override
    protected void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                // Clears old rows before asking for page 1, because a successful reply appends
                // rather than replaces. The notify call shows the cleared list until the reply
                // arrives.
                recyclingList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestGetRecyclingOrderList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advances the page before the request, since the request reads the pageIndex
                // field when it is built.
                pageIndex = pageIndex + 1;
                requestGetRecyclingOrderList();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取回收订单列表
     */
    private void requestGetRecyclingOrderList() {
        // Posts the saved user id (an empty string when none is stored), a fixed pageSize of 12
        // and the current pageIndex.
        OkGo.<GetRecyclingIrderListBean>post("https://api.recycling.example/api/Dustbin/GetRecyclingOrderList")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("pageSize", 12)
                .params("pageIndex", pageIndex)
                .execute(new JsonCallback<GetRecyclingIrderListBean>() {
                    @Override
                    public void onSuccess(Response<GetRecyclingIrderListBean> response) {
                        // The same callback serves both refresh and load-more, so both indicators
                        // are stopped no matter which gesture started the request.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        GetRecyclingIrderListBean getRecyclingIrderListBean = response.body();
                        // Rows are added only when codeState is 1.
                        if (getRecyclingIrderListBean.getCodeState() == 1) {
                            recyclingList.addAll(getRecyclingIrderListBean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<GetRecyclingIrderListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        // Undoes the load-more increment, so a retry asks for the same page again.
                        // Page 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }
}
