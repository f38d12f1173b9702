/*
 * Callback pair that announces when a WheelView starts and stops scrolling.
 */
package com.selvenor.view.wheelview;

public interface OnWheelScrollListener {

	 void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);

}
