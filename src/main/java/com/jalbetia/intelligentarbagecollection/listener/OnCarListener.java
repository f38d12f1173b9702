package com.jalbetia.intelligentarbagecollection.listener;

/** Result of a cart or collect request: the server's codeState (1 = success). */
public interface OnCarListener {
    void onListener(int code);
}
