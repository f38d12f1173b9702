/** Stand-in for SmartRefreshLayout 1.0's OnLoadmoreListener (com.scwang.smartrefresh.layout.listener), written for this app: told when a pull up at the end starts loading more. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
