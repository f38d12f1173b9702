/*
 * Shows a service's user comments as a vertical list of at most ten rows, each with up to three
 * images in a grid. Rows are bound straight from commentList through a CommonAdapter wrapped in an
 * EmptyWrapper, which shows an empty layout when there are no rows. A caller hands in data through
 * setAda, which appends the comments, decides whether the "more" link shows and keeps the service
 * info. Tapping that link opens HomeCommentListActivity with the kept service info.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenor.decoration.MyDecoration;
import com.selvenor.mvp.BaseFragment;
import com.selvenor.view.CanDoBlankGridView;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.HomeCommentListActivity;
import com.jalbetia.intelligentarbagecollection.bean.GetServiceInfoBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;
import java.util.List;

public class HomeCleanCommenFragment extends BaseFragment {
    private TextView tv_gomore;
    private RecyclerView rv;
    private ArrayList<String> strings = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private ArrayList<Integer> imgList = new ArrayList<>();
    private List<GetServiceInfoBean.DataBean.CommentListBean> commentList = new ArrayList<>();
    private GetServiceInfoBean serviceInfo;
    private EmptyWrapper emptyWrapper;

    @Override
    protected void initData() {
        for (int i = 0; i < 3; i++) {
            strings.add("");
        }
        for (int i = 0; i < 2; i++) {
            imgList.add(i);
        }
        // Uses commonAdapter, so it depends on initView having built the adapter first.
        commonAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvent() {
        tv_gomore.setOnClickListener(this);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tv_gomore = view.findViewById(R.id.tv_gomore);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(baseActivity));
        rv.addItemDecoration(new MyDecoration(baseActivity, LinearLayoutManager.VERTICAL));
        rv.setFocusable(false);
        // The adapter holds a reference to commentList itself, so appending to that list and
        // notifying the wrapper is enough to show new rows.
        commonAdapter = new CommonAdapter<GetServiceInfoBean.DataBean.CommentListBean>(baseActivity, R.layout.adapter_person_evaluate, commentList) {
            @Override
            protected void convert(ViewHolder viewHolder, GetServiceInfoBean.DataBean.CommentListBean item, int position) {
                viewHolder.setText(R.id.tv_comment, item.getContent());
                viewHolder.setText(R.id.tv_tel, item.getNickName());
                viewHolder.setText(R.id.tv_time, item.getCreateTime());
                CanDoBlankGridView gv = viewHolder.getView(R.id.gv);
                // A fresh grid adapter is built each time a row is bound, over that comment's own
                // image URLs.
                com.zhy.adapter.abslistview.CommonAdapter<String> imgAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(baseActivity, R.layout.adapter_iv, item.getImageList()) {
                    @Override
                    protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, String item, int position) {
                        ImageView iv = viewHolder.getView(R.id.iv);
                        GlideUtil.setImg(baseActivity, item, iv);
                    }

                    @Override
                    public int getCount() {
                        // Caps the grid at three images: a comment with 5 images shows 3, and one
                        // with 2 shows 2.
                        return 3 >= item.getImageList().size() ? item.getImageList().size() : 3;
                    }
                };
                gv.setAdapter(imgAdapter);
            }

            @Override
            public int getItemCount() {
                // Caps the list at ten rows: 14 comments give 10 rows, 4 give 4, and a null list
                // gives 0.
                return commentList == null ? 0 : 10 >= commentList.size() ? commentList.size() : 10;
            }
        };
        // Changes must be reported to emptyWrapper, not commonAdapter, so the wrapper can switch
        // between the empty layout and the rows.
        emptyWrapper=new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_home_clean_commen;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gomore:
                Bundle bundle = new Bundle();
                // The whole service info is passed under the key "commentList", and it is null if
                // setAda has not yet been called.
                bundle.putSerializable("commentList", serviceInfo);
                gotoActivity(HomeCommentListActivity.class, false, bundle);
                break;
        }
    }


    /**
     * Must run after initView, because it uses tv_gomore and emptyWrapper; it appends to the rows
     * already held instead of replacing them.
     */
    public void setAda(List<GetServiceInfoBean.DataBean.CommentListBean> list, GetServiceInfoBean serviceInfo) {
        // The link shows for 10 or more comments; with exactly 10, all ten rows are on screen and
        // the link is still visible.
        if (list.size()>9) {
            tv_gomore.setVisibility(View.VISIBLE);
        } else {
            tv_gomore.setVisibility(View.GONE);
        }
        commentList.addAll(list);
        emptyWrapper.notifyDataSetChanged();
        this.serviceInfo = serviceInfo;
    }
}
