package com.jalbetia.intelligentarbagecollection.listener;

/** The default-address toggle of a row was tapped. */
public interface OnDefauleListener {
    void defaultListener(int position);
}
