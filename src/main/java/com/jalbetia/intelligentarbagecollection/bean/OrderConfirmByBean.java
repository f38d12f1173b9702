/*
 * Carries only a status code, with no message or data.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Order/OrderConfirmbyCourier. */
public class OrderConfirmByBean {
    private int codeState;

    public int getCodeState() { return codeState; }
}
