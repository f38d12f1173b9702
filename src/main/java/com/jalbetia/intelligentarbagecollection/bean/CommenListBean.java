package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Envelope with a list of data of any type (used by OkgoUtil). */
public class CommenListBean<T> {
    private int codeState;
    private String message;
    private List<T> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<T> getData() { return data; }
}
