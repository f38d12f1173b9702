package com.jalbetia.intelligentarbagecollection.listener;

/** A list request ended; gets the parsed body. */
public interface OnOkgoListenerToList<T> {
    void requestSuccess(T t);
}
