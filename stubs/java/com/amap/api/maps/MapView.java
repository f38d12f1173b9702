/**
 * Stand-in for AMap's 3D MapView (com.amap.api.maps), written for this app: a plain FrameLayout, no map
 * tiles. Its AMap puts one small clickable view per marker in a column in the middle and the open info
 * window at the bottom.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends FrameLayout {
    final LinearLayout markerBox;
    final FrameLayout infoBox;
    private AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.parseColor("#E6EFE0"));
        markerBox = new LinearLayout(context);
        markerBox.setOrientation(LinearLayout.VERTICAL);
        addView(markerBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoBox = new FrameLayout(context);
        addView(infoBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void onCreate(Bundle savedInstanceState) {
        // nothing to restore: no map state is kept across instances
    }

    public void onSaveInstanceState(Bundle outState) {
        // nothing to save
    }

    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }
}
