/*
 * Draws a one-pixel divider beside each visible item of a RecyclerView. getItemOffsets reserves
 * the pixel, and onDraw paints the shared drawable into that same gap on every pass, so both must
 * agree on the side.
 */
package com.selvenor.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px light-grey divider between the items of a RecyclerView list; orientation is
 * LinearLayoutManager.VERTICAL (1, a line under each item) or HORIZONTAL (0, a line after each).
 */
public class MyDecoration extends RecyclerView.ItemDecoration {

    /**
     * Equal to LinearLayoutManager.VERTICAL; any other orientation value takes the horizontal
     * branches.
     */
    private static final int VERTICAL = 1;

    /**
     * One drawable is reused for every item, and setBounds moves it before each draw.
     */
    private final Drawable divider = new ColorDrawable(0xFFE5E5E5);
    private final int orientation;

    public MyDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The line starts past the bottom margin, where the reserved pixel begins, and
                // adds translationY so it follows an animating item; for example, bottom 200,
                // margin 8 and translation 0 fill row 208.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + 1);
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                // Spans the parent's height inside its top and bottom padding.
                divider.setBounds(left, parent.getPaddingTop(), left + 1, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
