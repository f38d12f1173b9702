/** Stand-in for SwipeRecyclerView 1.0's Closeable (com.yanzhenjie.recyclerview.swipe), written for this app: closes the open swipe menu. */
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}
