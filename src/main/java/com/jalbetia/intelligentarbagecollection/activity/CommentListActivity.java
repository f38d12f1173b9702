/*
 * Lists every comment of a goods item passed in the launching intent, each with nickname, time,
 * head image and a small grid of its images. initViews binds the RecyclerView to commentList
 * through an EmptyWrapper, so an empty list shows the empty layout. initData then fills that same
 * list from the extra and refreshes the wrapper. A missing bean, data or comment list leaves the
 * list empty.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selvenor.decoration.MyDecoration;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.view.CanDoBlankGridView;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetGoodsDetailBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表 of a goods: extra "commentList" is the whole GetGoodsDetailBean (null if sent before it
 * loaded). The goods twin of HomeCommentListActivity, showing every comment.
 */
public class CommentListActivity extends BaseActivity {

    private RecyclerView rv;
    /**
     * The adapter holds this exact list, so filling it in initData is enough for the rows to
     * appear after a refresh.
     */
    private List<GetGoodsDetailBean.DataBean.CommentListBean> commentList = new ArrayList<>();
    private EmptyWrapper emptyWrapper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new MyDecoration(activity, LinearLayoutManager.VERTICAL));
        rv.setFocusable(false);
        CommonAdapter commonAdapter = new CommonAdapter<GetGoodsDetailBean.DataBean.CommentListBean>(activity, R.layout.adapter_person_evaluate, commentList) {
            @Override
            protected void convert(ViewHolder viewHolder, final GetGoodsDetailBean.DataBean.CommentListBean item, int position) {
                viewHolder.setText(R.id.tv_comment, item.getContent());
                viewHolder.setText(R.id.tv_tel, item.getNickName());
                viewHolder.setText(R.id.tv_time, item.getCreateTime());
                ImageView iv_head = viewHolder.getView(R.id.iv_head);
                GlideUtil.setHead(activity, item.getHeadImage(), iv_head);
                CanDoBlankGridView gv = viewHolder.getView(R.id.gv);
                // A new grid adapter is built for every bound row, reading that row's own image
                // list.
                com.zhy.adapter.abslistview.CommonAdapter<String> imgAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(activity, R.layout.adapter_iv, item.getImageList()) {
                    // The count is 0 for a null image list, so convert is never asked for a
                    // position; a comment with five images shows only the first three.
                    @Override
                    public int getCount() {
                        // at most 3 images per comment, as in the other comment lists
                        return item.getImageList() == null ? 0 : Math.min(3, item.getImageList().size());
                    }

                    @Override
                    protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, String img, int position) {
                        ImageView iv = viewHolder.getView(R.id.iv);
                        GlideUtil.setImg(activity, img, iv);
                    }
                };
                gv.setAdapter(imgAdapter);
            }
        };
        // The wrapper, not commonAdapter, is the RecyclerView's adapter, so refreshes go through
        // emptyWrapper.
        emptyWrapper = new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    protected void initData() {
        initTitle();
        GetGoodsDetailBean bean = (GetGoodsDetailBean) getIntent().getSerializableExtra("commentList");
        // Nested null checks cover a missing extra as well as a bean without data or comments;
        // each case leaves the list empty and shows the empty view.
        if (bean != null && bean.getData() != null && bean.getData().getCommentList() != null) {
            commentList.addAll(bean.getData().getCommentList());
        }
        // Refreshing the wrapper lets it choose between the empty view and the rows.
        emptyWrapper.notifyDataSetChanged();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    public void initTitle() {
        TitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.comment_on_the_list);
        titlebar.setLeftImageResource(R.drawable.icon_back);
        titlebar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
