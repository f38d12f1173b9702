/**
 * Stand-in for SmartRefreshLayout 1.0's RefreshLayout (com.scwang.smartrefresh.layout.api), written
 * for this app: what the app calls on its pull-to-refresh container.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    ClassicsHeader getRefreshHeader();

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);
}
