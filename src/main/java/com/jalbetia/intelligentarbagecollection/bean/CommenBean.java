package com.jalbetia.intelligentarbagecollection.bean;

/** Envelope with one data object of any type (used by OkgoUtil). */
public class CommenBean<T> {
    private int codeState;
    private String message;
    private T data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public T getData() { return data; }
}
