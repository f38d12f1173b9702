/*
 * Passes every scroll-position change of this ScrollView, with the current and previous x and y,
 * to one listener set by setScrollListener. Without a listener it scrolls as a plain ScrollView.
 */
package com.jalbetia.intelligentarbagecollection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports every scroll change to a listener. */
public class ObserveScrollView extends ScrollView {

    public interface ScrollListener {
        void scrollOritention(int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is held: setting a new one replaces the old, and null stops the reports.
     */
    private ScrollListener scrollListener;

    public ObserveScrollView(Context context) {
        super(context);
    }

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass call runs first, so ScrollView's normal handling is kept before the
        // listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.scrollOritention(l, t, oldl, oldt);
        }
    }
}
