/*
 * Lists couriers from a paged POST and supports pull-to-refresh, load-more and a keyword search
 * typed into et_search. Every path writes into the shared courierList, which the adapter is bound
 * to. Each change is announced through emptyWrapper, which is the adapter actually set on the
 * RecyclerView and shows empty_view while the list has no rows. geRun appends a page to the list,
 * while searchRun replaces the list. Both read the shared pageIndex, which the listeners set or
 * step before each call.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenor.Toast.AppToastMgr;
import com.selvenor.decoration.MyDecoration;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.util.AppKeyBoardMgr;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetCourierListBean;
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

public class SearchReeandActivity extends BaseActivity {

    private ImageView iv_back;
    private EditText et_search;
    private RecyclerView rv;

    private ClassicsHeader mClassicsHeader;
    private RefreshLayout mRefreshLayout;
    /**
     * Page number sent with the next request; it starts at 1, is reset to 1 by refresh and search,
     * and is incremented by load-more.
     */
    private int pageIndex = 1;
    /**
     * Backing list for commonAdapter; the adapter holds this same instance, so it must be mutated
     * in place, never reassigned.
     */
    private ArrayList<GetCourierListBean.DataBean> courierList = new ArrayList<>();
    private EmptyWrapper emptyWrapper;
    private CommonAdapter commonAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_reeand;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRefreshLayout = findViewById(R.id.smartLayout);

        // Random offset below 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms (seven days), which still
        // fits in an int; the header's last-update time is set to now minus that offset.
        int deta = new Random().nextInt(7 * 24 * 60 * 60 * 1000);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis() - deta));
        mClassicsHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        iv_back = findViewById(R.id.iv_back);
        // The shared search header layout is switched from the static search label to the editable
        // search field.
        View tv_search = findViewById(R.id.tv_search);
        tv_search.setVisibility(View.GONE);
        //搜索
        et_search = findViewById(R.id.et_search);
        et_search.setVisibility(View.VISIBLE);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new MyDecoration(activity, LinearLayoutManager.VERTICAL));

        // Binds each courier row: name, service count, service radius, distance in metres and
        // avatar.
        commonAdapter = new CommonAdapter<GetCourierListBean.DataBean>(activity, R.layout.adapter_reeand, courierList) {

            @Override
            protected void convert(ViewHolder holder, final GetCourierListBean.DataBean item, int position) {
                holder.setText(R.id.tv_name, item.getRealName());
                holder.setText(R.id.tv_run_num, "服务" + item.getServiceCount() + "次");
                holder.setText(R.id.tv_circle, "跑腿半径:" + item.getServiceArea());
                // The distance view is hidden when the bean has no distance text, for example a
                // courier with no computed distance.
                if (TextUtils.isEmpty(item.getDistance())) {
                    holder.setVisible(R.id.tv_long, false);
                } else {
                    holder.setVisible(R.id.tv_long, true);
                }

                holder.setText(R.id.tv_long, item.getDistance() + "m");
                ImageView iv_head = holder.getView(R.id.iv_head);
                GlideUtil.setHead(activity, item.getImagePath(), iv_head, R.drawable.icon_small_normal);
                // Tapping the avatar opens ImgActivity with a one-element "img_list" holding only
                // this courier's image path.
                holder.setOnClickListener(R.id.iv_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(item.getImagePath());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("img_list", list);
                        gotoActivity(ImgActivity.class, false, bundle);
                    }
                });
            }
        };
        // The empty view is attached through the wrapper, so notifications must go to
        // emptyWrapper, not commonAdapter, for the empty state to update.
        emptyWrapper = new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);

        rv.setAdapter(emptyWrapper);
    }

    @Override
    protected void initData() {
        // First load uses an empty key, which requests the unfiltered first page.
        geRun("");
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh clears the list and notifies before requesting, so the old rows vanish
                // at once; the current search text is kept as the key, so a refresh keeps the
                // active filter.
                pageIndex = 1;
                courierList.clear();
                emptyWrapper.notifyDataSetChanged();
                geRun(et_search.getText().toString());
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request; if the request fails, geRun's onError
                // steps it back. For example, page 3 fails, pageIndex returns to 2, and the next
                // load-more asks for page 3 again.
                pageIndex++;
                geRun(et_search.getText().toString());
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a non-empty query closes the keyboard and triggers a search; an empty one
                // shows a prompt and sends no request.
                if (!TextUtils.isEmpty(et_search.getText().toString())) {
                    AppKeyBoardMgr.closeKeybord(et_search, activity);
                    // Search always starts from page 1, so later load-more calls continue this
                    // query from page 2.
                    pageIndex = 1;
                    searchRun(et_search.getText().toString());
                } else {
                    AppToastMgr.show(activity, getString(R.string.please_enter_the_name_of_the_master_running_errands));
                }

                return false;
            }
        });

        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // The position indexes courierList directly because the click listener sits on the
                // inner commonAdapter, whose positions match the list.
                bundle.putString("courierId", courierList.get(position).getCourierId());
                gotoActivity(ReeandHomeActivity.class, false, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Requests one page of 10 couriers for the stored city and location, filtered by key. The city
     * falls back to "0" and the coordinates to "0.0" when they are not in shared preferences. A
     * successful page is appended to courierList.
     */
    public void geRun(final String key) {
        OkGo.<GetCourierListBean>post("https://api.service.example/api/User/GetCourierList")

                .params("cityId", (String) AppSharePreferenceMgr.get(activity, "city_id", "0"))
                .params("key", key)
                .params("longitude", (String) AppSharePreferenceMgr.get(activity, "longitude", "0.0"))
                .params("latitude", (String) AppSharePreferenceMgr.get(activity, "latitude", "0.0"))
                .params("pageIndex", pageIndex)
                .params("pageSize", 10)
                .execute(new JsonCallback<GetCourierListBean>() {
                    @Override
                    public void onSuccess(Response<GetCourierListBean> response) {
                        GetCourierListBean body = response.body();
                        // Both finish calls run because the same callback serves either a refresh
                        // or a load-more.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        // A codeState of 1 is the success case; any other value shows the server
                        // message and leaves the list unchanged.
                        if (body.getCodeState() == 1) {
                            courierList.addAll(body.getData());
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            AppToastMgr.show(activity, body.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetCourierListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

    /**
     * Sends the same request as geRun, but on success it clears the list before adding the
     * results, so a new query replaces the previous rows instead of appending to them.
     */
    public void searchRun(final String key) {
        OkGo.<GetCourierListBean>post("https://api.service.example/api/User/GetCourierList")

                .params("cityId", (String) AppSharePreferenceMgr.get(activity, "city_id", "0"))
                .params("key", key)
                .params("longitude", (String) AppSharePreferenceMgr.get(activity, "longitude", "0.0"))
                .params("latitude", (String) AppSharePreferenceMgr.get(activity, "latitude", "0.0"))
                .params("pageIndex", pageIndex)
                .params("pageSize", 10)
                .execute(new JsonCallback<GetCourierListBean>() {
                    @Override
                    public void onSuccess(Response<GetCourierListBean> response) {
                        GetCourierListBean body = response.body();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        if (body.getCodeState() == 1) {
                            courierList.clear();
                            courierList.addAll(body.getData());
                            emptyWrapper.notifyDataSetChanged();
                        } else {
                            AppToastMgr.show(activity, body.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<GetCourierListBean> response) {
                        super.onError(response);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                    }
                });
    }
}
