package com.selvenor.view.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: shows visibleItems rows of a WheelViewAdapter around the current item
 * (the middle row, between two lines). Dragging moves the current item row by row; tapping a row
 * reports it to the clicking listeners. Rows are 40dp high unless the layout fixes the height.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final GestureDetector detector;
    private final Paint linePaint = new Paint();
    private float pendingScroll;
    private boolean scrolling;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setCurrentItem(currentItem, true);
        }

        @Override
        public void onInvalidated() {
            setCurrentItem(currentItem, true);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        linePaint.setColor(0xFFCCCCCC);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(WheelView.this);
                    }
                }
                pendingScroll += dy;
                int h = rowHeight();
                while (h > 0 && Math.abs(pendingScroll) >= h) {
                    int step = pendingScroll > 0 ? 1 : -1;
                    pendingScroll -= step * h;
                    setCurrentItem(currentItem + step);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int h = rowHeight();
                int index = h > 0 ? itemAt((int) (e.getY() / h)) : -1;
                if (index >= 0) {
                    for (OnWheelClickedListener l : clickingListeners) {
                        l.onItemClicked(WheelView.this, index);
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        setCurrentItem(0, true);
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        setCurrentItem(currentItem, true);
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        setCurrentItem(currentItem, true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    private void setCurrentItem(int index, boolean rebuild) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int old = currentItem;
        if (count == 0) {
            currentItem = 0;
        } else if (cyclic) {
            currentItem = ((index % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(count - 1, index));
        }
        if (rebuild || currentItem != old) {
            buildRows();
        }
        if (currentItem != old) {
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        }
    }

    /** Item index shown in the given row, -1 for an empty row. */
    private int itemAt(int row) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int index = currentItem - visibleItems / 2 + row;
        if (count == 0 || row < 0 || row >= visibleItems) {
            return -1;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    private void buildRows() {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int row = 0; row < visibleItems; row++) {
            View convert = row < old.size() ? old.get(row) : null;
            int index = itemAt(row);
            View v = index >= 0 ? adapter.getItem(index, convert, this) : adapter.getEmptyItem(convert, this);
            if (v == null) {
                v = new View(getContext());
            }
            v.setAlpha(row == visibleItems / 2 ? 1f : 0.4f);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private int rowHeight() {
        return getHeight() / visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int rows = (int) (visibleItems * 40 * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(rows, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int h = rowHeight();
        int top = h * (visibleItems / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        detector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pendingScroll = 0;
            if (scrolling) {
                scrolling = false;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
            }
        }
        return true;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }
}
