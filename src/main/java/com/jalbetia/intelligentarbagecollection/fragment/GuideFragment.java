/*
 * Shows one of six guide images, chosen by the guide_position argument read in onCreate before the
 * view exists. Tapping the image opens MainActivity only on the last page; taps on the other pages
 * do nothing.
 */
package com.jalbetia.intelligentarbagecollection.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.selvenor.mvp.BaseFragment;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;

/**
 * @description:引导图
 */

public class GuideFragment extends BaseFragment {
    private int position;
    /**
     * guide_position must index this array, so it must be 0 to 5.
     */
    private int guiderList[] = new int[]{R.drawable.bg_home_guide_1,R.drawable.bg_home_guide_2,R.drawable.bg_home_guide_3,R.drawable.bg_home_guide_4,R.drawable.bg_home_guide_5,R.drawable.bg_home_guide_6};
    private ImageView iv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position=getArguments().getInt("guide_position");
    }

    @Override
    protected int getLayoutbyId() {
        return R.layout.fragment_guide;
    }

    @Override
    protected void initData() {
        iv.setImageResource(guiderList[position]);
    }

    @Override
    protected void initEvent() {
        iv.setOnClickListener(this);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        iv = view.findViewById(R.id.iv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                // Only the last image, index guiderList.length - 1 = 5, moves on to MainActivity,
                // passing true to gotoActivity.
                if(position==guiderList.length-1){
                    gotoActivity(MainActivity.class,true);
                }
                break;
        }
    }
}
