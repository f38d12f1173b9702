package com.selvenor.view.wheelview;

/**
 * Interface definition for a callback to be invoked when a wheel changed or scrolled.
 */
public interface OnWheelChangedListener {


    void onChanged(WheelView wheel, int oldValue, int newValue);

}
