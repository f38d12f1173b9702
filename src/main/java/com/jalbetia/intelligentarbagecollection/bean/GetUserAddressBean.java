/*
 * Carries only a status code and message; with no data field, no address can come back through it.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of User/SaveUserAddress. */
public class GetUserAddressBean {
    private int codeState;
    private String message;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
}
