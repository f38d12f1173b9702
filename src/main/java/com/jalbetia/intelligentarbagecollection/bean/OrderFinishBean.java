/*
 * Carries only a status code and a message; there is no data field.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Order/OrderFinish. */
public class OrderFinishBean {
    private int codeState;
    private String message;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
}
