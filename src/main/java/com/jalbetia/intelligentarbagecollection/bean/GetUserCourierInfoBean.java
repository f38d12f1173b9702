/*
 * Holds a reply with the user's courier id and income.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of User/GetUserCourierInfo. */
public class GetUserCourierInfoBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String courierId;
        /**
         * A double; an absent value reads 0.0, the same as a real zero income.
         */
        private double income;

        public String getCourierId() { return courierId; }
        public double getIncome() { return income; }
    }
}
