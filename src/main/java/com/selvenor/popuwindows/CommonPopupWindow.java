package com.selvenor.popuwindows;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow built from a layout. Build it with {@link Builder}: create() inflates the layout
 * and hands it to the ViewInterface before returning. With setBackGroundLevel the host window
 * is dimmed while the popup shows, until it is dismissed. When outside touches are off, touching outside
 * does not close it (Back still does).
 */
public class CommonPopupWindow extends PopupWindow {

    /** Lets the caller wire the views of the inflated layout. */
    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private Window host;
    private float backGroundLevel = 1f;

    private CommonPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setOnDismissListener(null);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        dim(backGroundLevel);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        dim(backGroundLevel);
    }

    /** Keeps restoring the host window's alpha on dismiss, whatever listener the caller adds. */
    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dim(1f);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    private void dim(float alpha) {
        if (host != null && backGroundLevel < 1f) {
            WindowManager.LayoutParams lp = host.getAttributes();
            lp.alpha = alpha;
            host.setAttributes(lp);
        }
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private ViewInterface listener;
        private boolean outsideTouchable = true;
        private float backGroundLevel = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        /** Size in px, or MATCH_PARENT / WRAP_CONTENT. */
        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        /** Whether a touch outside the popup closes it. */
        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        /** Alpha of the host window while the popup is open (0..1, 1 = no dimming). */
        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public CommonPopupWindow create() {
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            final CommonPopupWindow window = new CommonPopupWindow(view, width, height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(outsideTouchable);
            if (!outsideTouchable) {
                window.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // swallow touches outside the content so they do not dismiss it
                        return event.getAction() == MotionEvent.ACTION_OUTSIDE
                                || (event.getAction() == MotionEvent.ACTION_DOWN && (event.getX() < 0
                                || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()));
                    }
                });
            }
            window.host = hostWindow(context);
            window.backGroundLevel = backGroundLevel;
            if (listener != null) {
                listener.getChildView(view, layoutResId);
            }
            return window;
        }

        private static Window hostWindow(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return ((Activity) context).getWindow();
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }
}
