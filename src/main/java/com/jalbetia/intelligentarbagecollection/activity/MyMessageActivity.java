/*
 * Lists system messages page by page, with pull-to-refresh and load-more. Each request posts the
 * saved user and city ids, the current pageIndex and a page size of 12. A success appends the
 * returned items to messageList, which the adapter reads directly, then notifies the EmptyWrapper
 * so an empty list shows the empty view. Refresh resets pageIndex to 1 and clears the list before
 * requesting. Load-more increments pageIndex first, and a failed request steps it back so the same
 * page is asked for next time.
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
import com.jalbetia.intelligentarbagecollection.bean.GetSysMessageListBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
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

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {

    private RecyclerView rv;
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;
    /**
     * Backing list shared with commonAdapter. It is cleared and appended in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<GetSysMessageListBean.DataBean> messageList = new ArrayList<>();
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    //页码
    private int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_message;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.my_news));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout = findViewById(R.id.smartLayout);
        //设置上次更新时间
        int deta = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        // Gives the header a random last-update time up to seven days back: deta is below
        // 7*24*60*60*1000 = 604,800,000 ms. The format is set twice, and the DynamicTimeFormat
        // call, being last, is the one that stays.
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        //设置自定义时间格式
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        //设置自定义时间格式
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // The "" prefix turns a null content or time into the text "null" instead of passing null
        // to setText.
        commonAdapter = new CommonAdapter<GetSysMessageListBean.DataBean>(activity, R.layout.adapter_my_message, messageList) {
            @Override
            protected void convert(ViewHolder holder, GetSysMessageListBean.DataBean dataBean, int position) {
                holder.setText(R.id.tv_title, "" + dataBean.getContent());
                holder.setText(R.id.tv_time, "" + dataBean.getCreateTime());
            }
        };
        // Every notify goes to the wrapper rather than commonAdapter, so it can swap in empty_view
        // whenever messageList is empty.
        emptyWrapper = new EmptyWrapper(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    protected void initData() {
        requestGetMessageList();
    }

    @Override
    protected void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list is cleared and redrawn before the request, so page 1 replaces the old
                // items instead of being appended after them.
                pageIndex = 1;
                messageList.clear();
                emptyWrapper.notifyDataSetChanged();
                requestGetMessageList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before requesting. onError undoes the step if the request
                // fails.
                pageIndex++;
                requestGetMessageList();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void requestGetMessageList() {
        OkGo.<GetSysMessageListBean>post("https://api.garbage.example/api/Index/GetSysMessageList")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("cityId", (String) AppSharePreferenceMgr.get(activity, "city_id", ""))
                .params("pageIndex", pageIndex)
                .params("pageSize", 12)
                .execute(new JsonCallback<GetSysMessageListBean>() {
                    @Override
                    public void onSuccess(Response<GetSysMessageListBean> response) {
                        // Both animations are stopped whichever gesture started the request, since
                        // the callback cannot tell which one it was.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();

                        GetSysMessageListBean bean = response.body();
                        // A non-1 codeState appends nothing and, unlike onError, does not roll
                        // pageIndex back.
                        if (bean.getCodeState() == 1) {
                            messageList.addAll(bean.getData());
                            emptyWrapper.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<GetSysMessageListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        // Example: load-more moves pageIndex from 2 to 3 and the request fails, so
                        // it returns to 2. Page 1 is never lowered.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }
}
