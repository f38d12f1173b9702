package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Envelope whose data is a list of Strings (uploaded file URLs). */
public class StringListBean {
    private int codeState;
    private String message;
    private List<String> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<String> getData() { return data; }
}
