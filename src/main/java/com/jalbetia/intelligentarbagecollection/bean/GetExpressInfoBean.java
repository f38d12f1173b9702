/*
 * Delivery info reply: two fees and two states for two kinds of delivery, plus a station id.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Order/GetExpressInfo. */
public class GetExpressInfoBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Each fee is a double and sits beside its own integer state, one pair for the courier and one
     * for express. This class does not relate the two pairs.
     */
    public static class DataBean {
        private int courierState;
        private double expressFee;
        private int expressState;
        private double courierFee;
        private String stationId;

        public int getCourierState() { return courierState; }
        public double getExpressFee() { return expressFee; }
        public int getExpressState() { return expressState; }
        public double getCourierFee() { return courierFee; }
        public String getStationId() { return stationId; }
    }
}
