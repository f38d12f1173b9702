/**
 * Stand-in for SwipeRecyclerView 1.0's OnSwipeMenuItemClickListener (com.yanzhenjie.recyclerview.swipe),
 * written for this app: told which menu item of which row was tapped; direction is
 * SwipeMenuRecyclerView.RIGHT_DIRECTION (-1) for the right menu, LEFT_DIRECTION (1) for the left one.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
