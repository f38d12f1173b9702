/*
 * Makes a ViewPager's height follow its pages when the parent does not fix that height. In
 * onMeasure, each visible child is measured at the page width with no height limit. The page whose
 * laid-out left edge matches the current item's slot supplies the height; if no page matches, the
 * tallest one does. The listener added in the constructor calls requestLayout, so selecting a page
 * runs onMeasure again for the new page.
 */
package com.selvenor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height wraps the page on screen (for use inside a scrolling parent); it
 * re-measures when another page is selected. Before the pages are laid out it takes the tallest.
 */
public class FillViewpager extends ViewPager {

    public FillViewpager(Context context) {
        this(context, null);
    }

    public FillViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int pageWidth = width - getPaddingLeft() - getPaddingRight();
            int childWidthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // laid-out pages sit at left = paddingLeft + position * (pageWidth + pageMargin)
            int currentLeft = getPaddingLeft() + getCurrentItem() * (pageWidth + getPageMargin());
            int tallest = 0;
            int current = -1;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(childWidthSpec, unspecified);
                tallest = Math.max(tallest, child.getMeasuredHeight());
                // A width of 0 skips pages that are not laid out yet, and the 2 px tolerance
                // absorbs rounding. For example, paddingLeft 0, pageWidth 1000, margin 20 and
                // current item 2 give currentLeft 2040.
                if (child.getWidth() > 0 && Math.abs(child.getLeft() - currentLeft) < 2) {
                    current = child.getMeasuredHeight();
                }
            }
            int height = (current >= 0 ? current : tallest) + getPaddingTop() + getPaddingBottom();
            // Passing the height as EXACTLY makes ViewPager's own measure keep it.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
