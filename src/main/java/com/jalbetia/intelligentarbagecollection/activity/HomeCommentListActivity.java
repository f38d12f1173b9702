/*
 * Shows a service's comments in a vertical list. The comments come from a GetServiceInfoBean
 * passed in the intent. initViews builds a RecyclerView whose CommonAdapter is wrapped in an
 * EmptyWrapper and bound to the shared commentList. initData then fills that same list and
 * refreshes the wrapper, so initViews has to run first or emptyWrapper is still null. Each row
 * shows the text, the nickname, the time, an avatar and a small image grid; the list shows at most
 * ten rows.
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
import com.jalbetia.intelligentarbagecollection.bean.GetServiceInfoBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;
import java.util.List;

public class HomeCommentListActivity extends BaseActivity {

    private RecyclerView rv;
    /**
     * The adapter holds this exact list instance, so it must be filled in place with addAll;
     * assigning a new list would leave the adapter showing the old, empty one.
     */
    private List<GetServiceInfoBean.DataBean.CommentListBean> commentList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_comment_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new MyDecoration(activity, LinearLayoutManager.VERTICAL));
        rv.setFocusable(false);
        commonAdapter = new CommonAdapter<GetServiceInfoBean.DataBean.CommentListBean>(activity, R.layout.adapter_person_evaluate, commentList) {
            @Override
            protected void convert(ViewHolder viewHolder, final GetServiceInfoBean.DataBean.CommentListBean item, int position) {
                viewHolder.setText(R.id.tv_comment, item.getContent());
                viewHolder.setText(R.id.tv_tel, item.getNickName());
                viewHolder.setText(R.id.tv_time, item.getCreateTime());
                ImageView iv_head = viewHolder.getView(R.id.iv_head);
                GlideUtil.setHead(activity, item.getHeadImage(), iv_head);
                CanDoBlankGridView gv = viewHolder.getView(R.id.gv);
                // A new grid adapter is built on every bind, because each comment carries its own
                // image list.
                com.zhy.adapter.abslistview.CommonAdapter<String> imgAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(activity, R.layout.adapter_iv, item.getImageList()) {
                    @Override
                    public int getCount() {
                        //最多显示3张图片
                        int num = 3;
                        // Caps the grid at three cells: 5 images give 3, 2 images give 2, and a
                        // null list gives 0, so nothing is read from a missing list.
                        return item.getImageList() == null ? 0 : num >= item.getImageList().size() ? item.getImageList().size() : num;
                    }

                    @Override
                    protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, String item, int position) {
                        ImageView iv = viewHolder.getView(R.id.iv);
                        GlideUtil.setImg(activity, item, iv);
                    }
                };
                gv.setAdapter(imgAdapter);
            }

            @Override
            public int getItemCount() {
                //最多显示10条评论
                int num = 10;
                // Caps the list at ten rows: 15 comments bind only the first 10, and an empty list
                // gives 0.
                return commentList == null ? 0 : num >= commentList.size() ? commentList.size() : num;
            }
        };
        emptyWrapper = new EmptyWrapper<>(commonAdapter);
        // The EmptyWrapper shows this layout when the wrapped adapter reports no items.
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    @Override
    protected void initData() {
        initTitle();
        // Expects the whole service info bean under the key "commentList"; only its comment list
        // is used.
        GetServiceInfoBean comment = (GetServiceInfoBean) getIntent().getSerializableExtra("commentList");
        commentList.addAll(comment.getData().getCommentList());
        // Notifies the wrapper rather than commonAdapter, because the wrapper is the adapter
        // attached to the RecyclerView.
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
