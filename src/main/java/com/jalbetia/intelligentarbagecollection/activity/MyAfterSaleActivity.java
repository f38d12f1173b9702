/*
 * Shows an after-sales screen with a title bar and two tabs, "售后申请" and "申请记录", each backed by its
 * own AfterSaleFragment in a swipeable pager. initViews finds the tab bar and pager, and initData
 * fills the title bar, the fragment list and the tabs, then binds the tab bar to the pager. The
 * adapter passes each fragment its page index as the "position" argument, which is the only thing
 * that tells the two otherwise identical pages apart.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.fragment.AfterSaleFragment;

import java.util.ArrayList;
import java.util.List;

public class MyAfterSaleActivity extends BaseActivity {

    private XTabLayout tabView;
    private ViewPager vpView;
    private MyAdapter adapter;

    private List<Fragment> list = new ArrayList<>();
    /**
     * Tab titles indexed by page; getPageTitle reads it by position, so it needs as many entries
     * as list.
     */
    private String[] titles = new String[]{"售后申请", "申请记录"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_after_sale;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tabView = findViewById(R.id.tab_view);
        vpView = findViewById(R.id.vp_view);

    }

    @Override
    protected void initData() {
        TitleBar title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("退换售后");
        title_bar.setTitleColor(Color.BLACK);
        title_bar.setLeftImageResource(R.drawable.icon_back);
        title_bar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list.add(new AfterSaleFragment());
        list.add(new AfterSaleFragment());

        tabView.addTab(tabView.newTab().setText(titles[0]));
        tabView.addTab(tabView.newTab().setText(titles[1]));

        adapter = new MyAdapter(getSupportFragmentManager());
        vpView.setAdapter(adapter);
        // Binding to the pager makes the tab bar take its labels from getPageTitle.
        tabView.setupWithViewPager(vpView);

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call gives the fragment a fresh Bundle holding its index, so page 0 gets
            // position 0 and page 1 gets position 1.
            Fragment fragment = list.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
