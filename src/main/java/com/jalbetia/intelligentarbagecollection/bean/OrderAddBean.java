/*
 * Holds a reply for a new order: its id, total, money and a payBody string.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Order/OrderAdd. */
public class OrderAddBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String orderId;
        /**
         * total and money are separate doubles; nothing here derives one from the other.
         */
        private double total;
        private double money;
        /**
         * Kept as the reply's text and not parsed here.
         */
        private String payBody;

        public String getOrderId() { return orderId; }
        public double getTotal() { return total; }
        public double getMoney() { return money; }
        public String getPayBody() { return payBody; }
    }
}
