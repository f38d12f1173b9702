package com.jalbetia.intelligentarbagecollection.bean;

/** Envelope whose data is a String (a count, a URL...). */
public class StringBean {
    private int codeState;
    private String message;
    private String data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public String getData() { return data; }
}
