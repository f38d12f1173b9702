package com.jalbetia.intelligentarbagecollection.listener;

/** A request ended with codeState 1; gets the parsed body. */
public interface OnOkgoListener<T> {
    void requestSuccess(T t);
}
