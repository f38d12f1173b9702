package com.jalbetia.intelligentarbagecollection.listener;

/** A row of a swipe list was tapped. */
public interface OnSwipItemListener {
    void swipItemListener(int position);
}
