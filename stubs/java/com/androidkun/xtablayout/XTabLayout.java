/**
 * Stand-in for XTabLayout (com.androidkun.xtablayout), written for this app: the design library's
 * TabLayout under this name; newTab, Tab.setText, addTab and setupWithViewPager are its own
 * (XTabLayout.Tab is the inherited TabLayout.Tab).
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
