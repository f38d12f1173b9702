/*
 * Shows the user's courier income above a tabbed pager of errand lists. Tab titles come from a
 * string array, and one MyErrandsFragment is created per title. The pager adapter gives each
 * fragment its order type (tab index plus one) and the station id from the launching intent.
 * Income first shows 0.00 and is replaced when the courier-info request returns a success code.
 * setFraRefresh lets other code ask every tab's fragment to reload.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.okgo.JsonCallback;
import com.selvenor.systemBar.TitleBar;
import com.selvenor.util.AppSharePreferenceMgr;
import com.selvenor.util.SpannableStringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.bean.GetUserCourierInfoBean;
import com.jalbetia.intelligentarbagecollection.fragment.MyErrandsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的跑腿
 */
public class MyErrandsActivity extends BaseActivity {
    //viewpage和tablayout
    private ViewPager vp;
    private XTabLayout tab_view;
    private LinearLayout activity_my_reeand;
    private List<String> titleList;
    /**
     * One fragment per tab title, added in initData in the same order as titleList, so position i
     * matches tab i.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private TextView tv_income;
    /**
     * Set from the launching intent's station_id extra, which is null if that extra is absent. It
     * is passed unchanged to every fragment.
     */
    private String stationId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_errand;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.my_errands));
        title.setLeftImageResource(R.drawable.icon_back);//left back button resource
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activity_my_reeand = findViewById(R.id.activity_my_reeand);
        tab_view = findViewById(R.id.tab_view);
        vp = findViewById(R.id.vp);
        tv_income = findViewById(R.id.tv_income);
        // Placeholder until requestGetUserCourierInfo succeeds; only the amount part is coloured.
        tv_income.setText(SpannableStringUtils.getBuilder()
                .append("我的收入:")
                .append("￥" + "0.00元").setForegroundColor(ContextCompat.getColor(activity, R.color.pay))
                .create());
    }

    @Override
    protected void initData() {
        // The request is asynchronous, so the tabs below are set up without waiting for the
        // income.
        requestGetUserCourierInfo();
        titleList = Arrays.asList(getResources().getStringArray(R.array.errands));
        // Read before the adapter is attached, because getItem copies stationId into each
        // fragment's arguments.
        stationId = getIntent().getStringExtra("station_id");
        for (int i = 0; i < titleList.size(); i++) {
            tab_view.addTab(tab_view.newTab().setText(titleList.get(i)));
            fragmentList.add(new MyErrandsFragment());
        }
        // An offscreen limit equal to the page count keeps every tab's page alive once it is
        // created, instead of being dropped when swiped away.
        vp.setOffscreenPageLimit(fragmentList.size());
        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        vp.setAdapter(myAdapter);
        tab_view.setupWithViewPager(vp);

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 刷新当前所有fragment的数据
     */
    public void setFraRefresh() {
        // The cast holds because initData adds only MyErrandsFragment instances.
        for (int i = 0; i < fragmentList.size(); i++) {
            ((MyErrandsFragment) fragmentList.get(i)).refresh();
        }
    }

    /**
     * Posts the stored user id and token. On codeState 1 the income text is rebuilt with the
     * returned amount; otherwise the 0.00 placeholder stays.
     */
    private void requestGetUserCourierInfo() {
        OkGo.<GetUserCourierInfoBean>post("https://api.service.example/api/User/GetUserCourierInfo")
                .params("userId", (String) AppSharePreferenceMgr.get(activity, "user_id", ""))
                .params("token", (String) AppSharePreferenceMgr.get(activity, "token", ""))
                .execute(new JsonCallback<GetUserCourierInfoBean>() {

                    @Override
                    public void onSuccess(Response<GetUserCourierInfoBean> response) {
                        GetUserCourierInfoBean getUserCourierInfoBean = response.body();
                        if (getUserCourierInfoBean.getCodeState() == 1) {
                            tv_income.setText(SpannableStringUtils.getBuilder()
                                    .append("我的收入:")
                                    .append("\u00a5" + getUserCourierInfoBean.getData().getIncome() + "元").setForegroundColor(ContextCompat.getColor(activity, R.color.pay))
                                    .create());
                        }
                    }
                });
    }

    /**
     * 适配fragment的适配器
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragmentList.get(position);
            Bundle bundle = new Bundle();
            // Order types start at 1: the first tab gets 1 and the third gets 3.
            bundle.putInt("order_type", position + 1);
            bundle.putString("station_id", stationId);
            // Arguments go onto the pre-built fragment from fragmentList rather than a new
            // instance, so the pages shown are the same objects that setFraRefresh walks.
            fragment.setArguments(bundle);
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Follows titleList, whose size matches fragmentList because both are filled by the
            // same loop.
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }
}
