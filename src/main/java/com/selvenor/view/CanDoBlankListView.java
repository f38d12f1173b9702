/*
 * A ListView that measures to the full height of its content and passes touches that hit no row to
 * an optional listener. Without a listener, touch handling is plain ListView behaviour. With one,
 * a disabled view only reports whether it is clickable. Blank-area touches go to both ListView and
 * the listener, and the listener's boolean result is returned.
 */
package com.selvenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CanDoBlankListView extends ListView {
    OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public CanDoBlankListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CanDoBlankListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanDoBlankListView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
        // measure spec. With AT_MOST, all rows are laid out, so the list's full height is reported
        // to a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * @param listener The method to called on invalid position.
     */
    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (mTouchInvalidPosListener == null) {
            result = super.onTouchEvent(event);
        } else {
            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }

            // 获得点击的item index
            int motionPosition = pointToPosition((int) event.getX(), (int) event.getY());
            if (motionPosition == INVALID_POSITION) {
                // The event is handed to ListView before the listener, so the list's touch state
                // is updated even when the listener consumes the event.
                super.onTouchEvent(event);

                result = mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
            } else {

                result = super.onTouchEvent(event);
            }
        }

        return result;
    }


    /**
     * Receives only the masked action, for example ACTION_UP, and not the coordinates of the
     * touch.
     */
    public interface OnTouchInvalidPositionListener {
        /**
         * 类似于View.OnTouchListener.onTouch()， 用于对于无效位置的处理
         * @param event 触摸事件的action
         * @return 如果事件被该回调函数处理了就返回true，否则返回false。
         */
        boolean onTouchInvalidPosition(int event);
    }
}
