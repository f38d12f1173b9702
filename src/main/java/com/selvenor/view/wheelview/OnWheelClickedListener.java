package com.selvenor.view.wheelview;

/**
 * Interface definition for a callback to be invoked when a wheel item was clicked.
 */
public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);

}
