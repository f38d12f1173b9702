/*
 * Shows the signed-in user's favourites as a paged, pull-to-refresh list with a swipe-out delete
 * button on each row. Rows live in collectList, which the adapter displays, and every change to
 * that list is followed by a notify call. Refresh resets pageIndex to 1 and clears the list before
 * fetching. Load-more bumps pageIndex and appends the next page of 12. Deleting removes the row at
 * once and sends the delete request; on a success code the list is cleared and refetched from page
 * 1.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.decoration.MyDecoration;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.adapter.MyCollectionAdapter;
import com.jalbetia.intelligentarbagecollection.bean.GetCollectListBean;
import com.jalbetia.intelligentarbagecollection.bean.StringBean;
import com.jalbetia.intelligentarbagecollection.util.DynamicTimeFormat;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity {

    //RecyclerView
    private SwipeMenuRecyclerView mRecyclerView;
    //刷新加载
    private RefreshLayout mRefreshLayout;
    //当前页码
    private int pageIndex = 1;
    //下拉列表的适配器
    private MyCollectionAdapter commonAdapter;
    //下拉刷新头部
    private ClassicsHeader mClassicsHeader;

    /**
     * Passed to MyCollectionAdapter when it is built, then changed in place. Pages are appended
     * here, so it must be cleared before page 1 is reloaded or rows would repeat.
     */
    private ArrayList<GetCollectListBean.DataBean> collectList = new ArrayList<>();
    /**
     * Empty-state view, shown when a successful fetch leaves collectList with no rows.
     */
    private LinearLayout ll_empty;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitleSize(18);
        title.setTitle(getString(R.string.my_collection));
        title.setLeftImageResource(R.drawable.icon_back);//left back button resource
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout = findViewById(R.id.smartLayout);
        //随机设置计时时间
        Random rand = new Random();
        // Random offset in milliseconds, from 0 up to but not including 604800000. It is
        // subtracted from the current time so the refresh header starts with a last-update time
        // somewhere in the past.
        int deta = rand.nextInt(604800000);
        mClassicsHeader = ((ClassicsHeader) mRefreshLayout.getRefreshHeader());
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        ll_empty = findViewById(R.id.ll_empty);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new MyDecoration(activity, LinearLayoutManager.VERTICAL));
        // The adapter is built over the same collectList that the request callbacks fill later.
        commonAdapter = new MyCollectionAdapter(activity, collectList);
        mRecyclerView.setAdapter(commonAdapter);
    }

    @Override
    protected void initData() {
        // On the first load pageIndex is 1 and collectList is empty, so this fetches page one.
        requestGetCollectList();
    }

    @Override
    protected void initEvent() {
        // Each row gets the single right-side delete button built by swipeMenuCreator, and clicks
        // on it arrive in menuItemClickListener.
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 监听侧滑菜单点击
        mRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //刷新加载
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Paging is reset and the old rows dropped before the request, because onSuccess
                // appends with addAll. Without the clear, page one would be added a second time.
                pageIndex = 1;
                collectList.clear();
                commonAdapter.notifyDataSetChanged();
                requestGetCollectList();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Moves to the next page; if the request fails, onError steps pageIndex back so
                // the next pull retries that page. For example, a failed load-more from page 2
                // asks for page 3 and leaves pageIndex at 2.
                pageIndex++;
                requestGetCollectList();
            }
        });
    }

    /**
     * 为item创建菜单
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Width comes from a dimension resource converted to pixels; the height fills the row.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧菜单。
        }
    };
    /**
     * 菜单点击监听
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // 先关闭菜单
            closeable.smoothCloseMenu();
            // Only one menu item is ever added, on the right, so index 0 is the delete button.
            if (menuPosition == 0) {/*右侧菜单*/
                // Product type and goods id are read before the row is removed, since removal
                // shifts the later rows up into this index.
                requestDelGoodsCollect(collectList.get(adapterPosition).getProductType(), collectList.get(adapterPosition).getGoodsId());
                // The row disappears at once; if the server reports success,
                // requestDelGoodsCollect then replaces the whole list with a fresh page one.
                collectList.remove(adapterPosition);
                commonAdapter.notifyItemRemoved(adapterPosition);
            }
        }
    };

    @Override
    public void onClick(View v) {

    }


    /**
     * Posts the stored user id, the current pageIndex and a fixed page size of 12, then appends
     * the returned rows. Both finish calls run on success and on error, so whichever of refresh or
     * load-more started the request stops its indicator. A codeState other than 1 leaves the list
     * unchanged.
     */
    private void requestGetCollectList() {
        OkGo.<GetCollectListBean>post("https://api.service.example/api/User/GetCollectList")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("pageIndex", pageIndex)
                .params("pageSize", 12)
                .execute(new JsonCallback<GetCollectListBean>() {
                    @Override
                    public void onSuccess(Response<GetCollectListBean> response) {
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefresh();
                        GetCollectListBean getCollectListBean = response.body();
                        if (getCollectListBean.getCodeState() == 1) {
                            collectList.addAll(getCollectListBean.getData());
                            // True only when nothing is loaded at all, for example an empty first
                            // page. pageIndex goes back to 1 so a later load-more asks for page 2
                            // again instead of walking further.
                            if (collectList.size() == 0) {
                                pageIndex = 1;
                                ll_empty.setVisibility(View.VISIBLE);
                            } else {
                                ll_empty.setVisibility(View.GONE);
                            }
                            commonAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<GetCollectListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.finishRefresh();
                        // Undoes the load-more increment; page 1 is never decremented, so
                        // pageIndex stays at least 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Sends productType, user id and goodsId, and toasts the server's message whatever the code.
     * On codeState 1 the list is reset and reloaded from page 1, so the rows come from the server
     * rather than from the local removal alone.
     */
    private void requestDelGoodsCollect(int type, String goodId) {
        OkGo.<StringBean>post("https://api.service.example/api/User/DelGoodsCollect")
                .params("productType", type)
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("goodsId", goodId)
                .execute(new JsonCallback<StringBean>() {
                    @Override
                    public void onSuccess(Response<StringBean> response) {
                        StringBean stringBean = response.body();
                        AppToastMgr.show(activity, stringBean.getMessage());
                        if (stringBean.getCodeState() == 1) {
                            pageIndex = 1;
                            collectList.clear();
                            commonAdapter.notifyDataSetChanged();
                            requestGetCollectList();
                        }

                    }
                });
    }
}
