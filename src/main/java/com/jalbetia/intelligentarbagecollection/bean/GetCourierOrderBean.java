/*
 * Courier order list reply: each order has an id, a number, a contact, an address, a telephone, an
 * order time and a numeric state.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Order/GetCourierOrderList. */
public class GetCourierOrderBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /**
     * orderId and orderNo are separate fields. The id is the key, and the number is a separate
     * value meant for display.
     */
    public static class DataBean {
        private String orderId;
        private String orderNo;
        private String contacts;
        private String address;
        private String telephone;
        private String orderTime;
        /**
         * A raw state code. Unlike other order replies, this one has no stateName beside it.
         */
        private int state;

        public String getOrderId() { return orderId; }
        public String getOrderNo() { return orderNo; }
        public String getContacts() { return contacts; }
        public String getAddress() { return address; }
        public String getTelephone() { return telephone; }
        public String getOrderTime() { return orderTime; }
        public int getState() { return state; }
    }
}
