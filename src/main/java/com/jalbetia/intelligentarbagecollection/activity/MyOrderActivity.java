/*
 * Hosts a tabbed pager of order lists, with one MyOrderFragment per entry in the order_type string
 * array. initData builds tabs and fragments in the same loop, so index i of both matches array
 * entry i. It then attaches the adapter and links the tab layout to the pager. The adapter gives
 * each fragment its index as the order_type argument and uses the array entry as its title. An
 * optional order_position extra picks the starting page, shifted by one.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.TitleBar;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.fragment.MyOrderFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity {

    private ViewPager vp;
    private List<String> orderType;

    private List<Fragment> fragmentList = new ArrayList<>();
    private XTabLayout tab_view;
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TitleBar title = findViewById(R.id.title);
        title.setTitle(getString(R.string.my_order));
        title.setLeftImageResource(R.drawable.icon_back);
        title.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tab_view = findViewById(R.id.tab_view);
        vp = findViewById(R.id.vp);
    }

    @Override
    protected void initData() {

        // The resource array fixes both the number of tabs and pages and their titles.
        orderType = Arrays.asList(getResources().getStringArray(R.array.order_type));
        for (int i = 0; i < orderType.size(); i++) {
            tab_view.addTab(tab_view.newTab().setText(orderType.get(i)));
            fragmentList.add(new MyOrderFragment());
        }

        MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
        vp.setAdapter(myAdapter);
        tab_view.setupWithViewPager(vp);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            position = bundle.getInt("order_position");
            // The extra is shifted by one: order_position 0 opens pager index 1, the second tab.
            // Without extras the pager stays on index 0.
            vp.setCurrentItem(position + 1);
        }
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
            // Returns the pre-built fragment for this index rather than creating one. It also
            // attaches a fresh argument bundle carrying that index as order_type.
            Fragment fragment = fragmentList.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("order_type", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches fragmentList's size, because both lists are filled in the same loop in
            // initData.
            return orderType.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return orderType.get(position);
        }
    }
}
