/*
 * Hosts the onboarding pages in a ViewPager with a fixed count of six; each page is a
 * GuideFragment told its index through the "guide_position" argument.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selvenor.mvp.BaseActivity;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.fragment.GuideFragment;

/**
 * 引导页: six GuideFragment pages; the last page's tap opens MainActivity and finishes this screen.
 */
public class GuideActivity extends BaseActivity {
    /**
     * Positions 0 to 5 are the only values getItem ever passes as guide_position.
     */
    private static final int PAGE_COUNT = 6;
    private ViewPager vp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        vp = findViewById(R.id.vp);
    }

    @Override
    protected void initData() {
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when a page's fragment does not yet
                // exist in the fragment manager, so the argument bundle is set once per page.
                GuideFragment fragment = new GuideFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("guide_position", position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }
}
