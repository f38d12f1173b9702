package com.selvenor.layoutManage;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * Vertical list for a RecyclerView placed inside a scrolling parent: with wrap_content it
 * measures all its items (auto-measure), and inside a ScrollView / NestedScrollView it leaves
 * vertical scrolling to that parent, so the page scrolls as one.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    private boolean insideScroller;

    public FullyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        insideScroller = false;
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView) {
                insideScroller = true;
                view.setNestedScrollingEnabled(false);
                break;
            }
        }
    }

    @Override
    public boolean canScrollVertically() {
        return !insideScroller && super.canScrollVertically();
    }
}
