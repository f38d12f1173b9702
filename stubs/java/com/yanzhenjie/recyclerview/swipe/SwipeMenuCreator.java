/** Stand-in for SwipeRecyclerView 1.0's SwipeMenuCreator (com.yanzhenjie.recyclerview.swipe), written for this app: fills a row's left and right menus. */
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
