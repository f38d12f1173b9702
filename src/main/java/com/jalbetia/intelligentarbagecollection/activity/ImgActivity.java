/*
 * Shows the image URLs from the launching intent in a swipeable pager with a position label such
 * as 2/5. initData copies the list and installs an adapter that builds one ImageView per page on
 * demand and removes it when it leaves. It also sets the label for the first page, and initEvent
 * keeps the label in step with swipes. Each image uses the activity as its click listener, so
 * tapping any page closes the screen.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenor.mvp.BaseActivity;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.util.GlideUtil;

import java.util.ArrayList;

/**
 * 查看大图: the URLs of extra "img_list", one page each, from the first; a tap closes it.
 */
public class ImgActivity extends BaseActivity {
    private ViewPager vp;
    private TextView tv_index;
    /**
     * A missing extra leaves this empty, so the pager has no pages and the label is blank.
     */
    private final ArrayList<String> imgList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        vp = findViewById(R.id.vp);
        tv_index = findViewById(R.id.tv_index);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        ArrayList<String> list = extras == null ? null : extras.getStringArrayList("img_list");
        if (list != null) {
            imgList.addAll(list);
        }
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(ImgActivity.this);
                GlideUtil.setImg(activity, imgList.get(position), iv);
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // onPageSelected does not fire for the initial page, so the first label is set here; with
        // three images it reads 1/3.
        showIndex(0);
    }

    private void showIndex(int position) {
        tv_index.setText(imgList.isEmpty() ? "" : (position + 1) + "/" + imgList.size());
    }

    @Override
    protected void initEvent() {
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
