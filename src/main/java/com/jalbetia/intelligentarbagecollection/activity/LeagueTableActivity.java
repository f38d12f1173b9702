/*
 * Shows the points leaderboard together with the current user's own points and rank. One request
 * fills a list that a RecyclerView shows through a CommonAdapter wrapped in an EmptyWrapper, which
 * shows an empty layout while the list has no rows. Rows for the first three places show a medal
 * image, and later rows show their number. A user with no nickname is shown by a masked user name.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenor.decoration.MyDecoration;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetIntegralRankingBean;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.ArrayList;

/**
 * 排行榜
 */

public class LeagueTableActivity extends BaseActivity {


    private TextView tv_total;
    private TextView tv_ranking;
    private RecyclerView rv;
    /**
     * Backing list shared with the adapter; the request callback appends to it, so the adapter
     * sees new rows without being rebuilt.
     */
    private ArrayList<GetIntegralRankingBean.DataBean.UserListBean> integralRankingList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private EmptyWrapper emptyWrapper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_league_table;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.leaderboard));
        title.setTitleSize(18);
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_total = findViewById(R.id.tv_total);
        tv_ranking = findViewById(R.id.tv_ranking);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.addItemDecoration(new MyDecoration(activity, LinearLayoutManager.VERTICAL));
        commonAdapter = new CommonAdapter<GetIntegralRankingBean.DataBean.UserListBean>(activity, R.layout.adapter_league_table, integralRankingList) {
            @Override
            protected void convert(ViewHolder holder, GetIntegralRankingBean.DataBean.UserListBean dataBean, int position) {
                ImageView iv = holder.getView(R.id.iv);
                TextView tv = holder.getView(R.id.tv);
                // Place is taken from the row position, so the server's list order sets the
                // ranking; the icon and number views swap visibility because rows are recycled.
                if (position < 3) {
                    iv.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.INVISIBLE);
                    if (position == 0) {
                        holder.setImageResource(R.id.iv, R.drawable.icon_ranking_1);
                    } else if (position == 1) {
                        holder.setImageResource(R.id.iv, R.drawable.icon_ranking_2);
                    } else {
                        holder.setImageResource(R.id.iv, R.drawable.icon_ranking_3);
                    }
                } else {
                    iv.setVisibility(View.INVISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    // Positions count from 0, so the fourth row shows "4".
                    holder.setText(R.id.tv, "" + (position + 1));
                }
                GlideUtil.setHead(activity, dataBean.getUserHead(), holder.getView(R.id.iv_head));
                if (TextUtils.isEmpty(dataBean.getNickName())) {
                    holder.setText(R.id.tv_name, "" + formatTel(dataBean.getUserName()));
                } else {
                    holder.setText(R.id.tv_name, "" + dataBean.getNickName());
                }
                holder.setText(R.id.tv_total, "" + dataBean.getIntegral());
            }
        };
        // Notifications go to the wrapper, not the inner adapter, so it can switch between the
        // empty layout and the rows.
        emptyWrapper = new EmptyWrapper<>(commonAdapter);
        emptyWrapper.setEmptyView(R.layout.empty_view);
        rv.setAdapter(emptyWrapper);
    }


    @Override
    protected void initData() {
        requestGetIntegralRanking();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    private void requestGetIntegralRanking() {
        OkGo.<GetIntegralRankingBean>post("https://api.recycling.example/api/User/GetIntegralRanking")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(activity, "token", ""))
                .execute(new JsonCallback<GetIntegralRankingBean>() {
                    @Override
                    public void onSuccess(Response<GetIntegralRankingBean> response) {
                        GetIntegralRankingBean getIntegralRankingBean = response.body();
                        if (getIntegralRankingBean.getCodeState() == 1) {
                            // The rows are appended, not replacing old ones; this works because
                            // the request is made once, from initData.
                            integralRankingList.addAll(getIntegralRankingBean.getData().getUserList());
                            emptyWrapper.notifyDataSetChanged();
                            tv_total.setText("" + getIntegralRankingBean.getData().getIntegral());
                            // The user's own total and rank come from the same response as the
                            // list.
                            tv_ranking.setText(getString(R.string.ranking, "" + getIntegralRankingBean.getData().getRanking()));
                        }
                    }
                });
    }

    // Masks the characters at positions 3 to 6 of a phone number
    public String formatTel(String tel) {
        // sb stays null for null, empty or 7-character-or-shorter input, and the input is then
        // returned as is (null becomes ""). Example: "13812345678" gives "138****5678", and
        // "1234567" gives "123****".
        StringBuilder sb = null;
        if (!TextUtils.isEmpty(tel)) {
            if (tel.length() > 6) {
                sb = new StringBuilder();
                for (int i = 0; i < tel.length(); i++) {
                    char c = tel.charAt(i);
                    if (3 <= i && i <= 6) {
                        sb.append('*');
                    } else {
                        sb.append(c);
                    }
                }

            }
        }
        if (sb == null) {
            return tel == null ? "" : tel;
        }
        return sb.toString();
    }
}
