/** Stand-in for SmartRefreshLayout 1.0's OnRefreshListener (com.scwang.smartrefresh.layout.listener), written for this app: told when a pull down starts a refresh. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
