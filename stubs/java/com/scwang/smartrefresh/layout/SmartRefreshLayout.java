/**
 * Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), written for this app: a
 * vertical container holding a ClassicsHeader (added if the XML has none) and ONE content view. A
 * drag down while the content can't scroll up shows the header and, released far enough, calls
 * OnRefreshListener.onRefresh; a drag up while the content can't scroll down shows a footer and calls
 * OnLoadmoreListener.onLoadmore. finishRefresh()/finishLoadmore() hide them again.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Date;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2;

    private ClassicsHeader header;
    private TextView footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing;
    private boolean loading;
    private int dragMode = IDLE;
    private float downY;
    private int extent;
    private final int touchSlop;
    private final int threshold;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a ClassicsHeader child is taken as the header here, while the library accepts
            // any RefreshHeader view; another header type placed before the content would become
            // the content view instead.
            if (child instanceof ClassicsHeader) {
                if (header == null) {
                    header = (ClassicsHeader) child;
                }
            } else if (content == null) {
                content = child;
            }
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            addView(header, 0);
        }
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        header.setVisibility(GONE);
        if (content != null) {
            LayoutParams lp = new LayoutParams((MarginLayoutParams) content.getLayoutParams());
            lp.height = 0;
            lp.weight = 1f;
            content.setLayoutParams(lp);
        }
        // The footer is always a plain TextView made here; a RefreshFooter view in the XML is not
        // used as the footer, as the library would use it.
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.parseColor("#666666"));
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private boolean canPullDown() {
        return refreshListener != null && !refreshing && !loading
                && (content == null || !canScroll(content, -1));
    }

    private boolean canPullUp() {
        return loadmoreListener != null && !refreshing && !loading
                && (content == null || !canScroll(content, 1));
    }

    /** Whether v or a visible view inside it can still scroll in that direction. */
    private static boolean canScroll(View v, int direction) {
        if (v.getVisibility() != VISIBLE) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    dragMode = PULL_DOWN;
                } else if (dy < -touchSlop && canPullUp()) {
                    dragMode = PULL_UP;
                }
                if (dragMode != IDLE) {
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = IDLE;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragMode == IDLE) {
                    if (dy > touchSlop && canPullDown()) {
                        dragMode = PULL_DOWN;
                    } else if (dy < -touchSlop && canPullUp()) {
                        dragMode = PULL_UP;
                    }
                    if (dragMode != IDLE) {
                        downY = ev.getY();
                    }
                    return true;
                }
                int distance = (int) Math.min(2 * threshold, Math.abs(dy) / 2);
                if (dragMode == PULL_DOWN) {
                    showPart(header, dy > 0 ? distance : 0);
                    header.setStateText(extent >= threshold ? "释放立即刷新" : "下拉可以刷新");
                } else {
                    showPart(footer, dy < 0 ? distance : 0);
                    footer.setText(extent >= threshold ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    private void release(boolean up) {
        int mode = dragMode;
        dragMode = IDLE;
        boolean far = up && extent >= threshold;
        if (mode == PULL_DOWN) {
            if (far) {
                refreshing = true;
                showPart(header, threshold);
                header.setStateText("正在刷新...");
                refreshListener.onRefresh(this);
            } else {
                showPart(header, 0);
            }
        } else if (mode == PULL_UP) {
            if (far) {
                loading = true;
                showPart(footer, threshold);
                footer.setText("正在加载...");
                loadmoreListener.onLoadmore(this);
            } else {
                showPart(footer, 0);
            }
        }
    }

    /** Gives the header or footer the height h (GONE at 0). */
    private void showPart(View part, int h) {
        // Heights change at once with no animation, whereas the library animates the header and
        // footer back into place.
        extent = h;
        LayoutParams lp = (LayoutParams) part.getLayoutParams();
        lp.height = h;
        part.setLayoutParams(lp);
        part.setVisibility(h > 0 ? VISIBLE : GONE);
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The header closes at once with no finished state shown; in the library the
        // ClassicsHeader first shows its finish text for a moment before closing.
        if (refreshing) {
            refreshing = false;
            header.setLastUpdateTime(new Date());
            header.setStateText("下拉可以刷新");
            showPart(header, 0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (loading) {
            loading = false;
            showPart(footer, 0);
        }
        return this;
    }

    @Override
    public ClassicsHeader getRefreshHeader() {
        return header;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }
}
