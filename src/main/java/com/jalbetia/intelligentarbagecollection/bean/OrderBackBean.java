/*
 * Holds a reply whose only data is a recordId.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Order/OrderBack. */
public class OrderBackBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String recordId;

        /**
         * getData() is null when no data object was set, so check it before reading the id.
         */
        public String getRecordId() { return recordId; }
    }
}
