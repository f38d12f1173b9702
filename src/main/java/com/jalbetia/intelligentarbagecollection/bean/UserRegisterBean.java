/*
 * Holds only the register reply's outcome, a numeric codeState and a message, with no data
 * payload.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Login/UserRegister. */
public class UserRegisterBean {
    private int codeState;
    private String message;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
}
