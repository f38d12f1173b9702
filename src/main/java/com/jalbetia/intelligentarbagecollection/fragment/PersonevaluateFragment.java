/*
 * Shows a product's comments in a vertical list of at most ten rows, each with text, nickname,
 * time, avatar and a grid of up to three images. initView builds the adapter over the shared
 * commentList and wraps it so an empty layout shows while there are no rows. setAda later appends
 * comments and refreshes the wrapper, so it relies on initView having set tv_gomore and
 * emptyWrapper first. Tapping the "more" view forwards the stored detail bean to
 * CommentListActivity.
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
import com.jalbetia.intelligentarbagecollection.activity.CommentListActivity;
import com.jalbetia.intelligentarbagecollection.bean.GetGoodsDetailBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;
import java.util.List;

/*
 * 评价的fragment
 * */
public class PersonevaluateFragment extends BaseFragment {
    private RecyclerView rv;
    private ArrayList<String> strings = new ArrayList<>();
    private ArrayList<Integer> imgList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private TextView tv_gomore;
    /**
     * The adapter holds this list by reference, and setAda appends to it, so repeated calls add to
     * the rows rather than replace them.
     */
    private List<GetGoodsDetailBean.DataBean.CommentListBean> commentList=new ArrayList<>();
    private EmptyWrapper emptyWrapper;
    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_personevaluate;
    }

    @Override
    protected void initEvent() {
        tv_gomore.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tv_gomore = view.findViewById(R.id.tv_gomore);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(baseActivity));
        rv.addItemDecoration(new MyDecoration(baseActivity, RecyclerView.VERTICAL));
        rv.setFocusable(false);
        commonAdapter = new CommonAdapter<GetGoodsDetailBean.DataBean.CommentListBean>(baseActivity, R.layout.adapter_person_evaluate, commentList) {
            @Override
            protected void convert(ViewHolder viewHolder, GetGoodsDetailBean.DataBean.CommentListBean item1, int position) {
                viewHolder.setText(R.id.tv_comment,item1.getContent() );
                viewHolder.setText(R.id.tv_tel, item1.getNickName());
                viewHolder.setText(R.id.tv_time, item1.getCreateTime());
                ImageView iv_head = viewHolder.getView(R.id.iv_head);
                GlideUtil.setHead(baseActivity,item1.getHeadImage() , iv_head);
                CanDoBlankGridView gv=viewHolder.getView(R.id.gv);
                // A new image adapter is built on each bind, over the image list of the comment
                // being bound.
                com.zhy.adapter.abslistview.CommonAdapter<String> imgAdapter = new com.zhy.adapter.abslistview.CommonAdapter<String>(baseActivity,
                        R.layout.adapter_iv,  item1.getImageList()) {
                    @Override
                    protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, String item, int position) {
                        ImageView iv = viewHolder.getView(R.id.iv);
                        GlideUtil.setImg(baseActivity,item,iv);
                    }

                    // show at most 3 images per comment
                    @Override
                    public int getCount() {
                        // Caps the grid at three cells, e.g. five images give 3, two give 2 and a
                        // null list gives 0.
                        return item1.getImageList()==null?0:(item1.getImageList().size()>3?3:item1.getImageList().size());
                    }
                };
                gv.setAdapter(imgAdapter);
            }

            // show at most 10 comments
            @Override
            public  int getItemCount() {
                // Caps the rows at ten, e.g. fourteen comments give 10 rows and a null list gives
                // 0.
                return commentList==null?0:(commentList.size()>10?10:commentList.size());
            }
        };
         // The wrapper shows empty_view while the inner adapter reports zero items, so the
         // RecyclerView is given the wrapper, not commonAdapter.
         emptyWrapper = new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }

    /**
     * Holds the full detail bean for the comment list screen; it stays null until setAda runs.
     */
    private GetGoodsDetailBean stringBean;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gomore:
                Bundle bundle = new Bundle();
                // The whole bean, not just its comment list, goes under the key "commentList", so
                // the receiving activity must read that key as this type.
                bundle.putSerializable("commentList", stringBean);
                gotoActivity(CommentListActivity.class, false, bundle);
                break;
        }
    }

    public void setAda(List<GetGoodsDetailBean.DataBean.CommentListBean> list, GetGoodsDetailBean stringBean) {
        // Only this call's list size counts, not the accumulated total; e.g. 10 makes the view
        // visible and 9 hides it.
        if (list.size() > 9) {
            tv_gomore.setVisibility(View.VISIBLE);

        } else {
            tv_gomore.setVisibility(View.GONE);
        }
        commentList.addAll(list);
        // The wrapper is notified so it can swap the empty view out for the new rows.
        emptyWrapper.notifyDataSetChanged();
        this.stringBean = stringBean;
    }
}
