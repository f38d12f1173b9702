/*
 * Holds a reply as a status code, a message and one recycling order: its state, dustbin type,
 * integral and remark.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Dustbin/GetRecyclingOrder. */
public class GetRecyclingOrderBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * A raw int with no named values in this class; an absent state reads as 0, the same as a
         * sent 0.
         */
        private int state;
        private String dustbinType;
        private int integral;
        private String remark;

        public int getState() { return state; }
        public String getDustbinType() { return dustbinType; }
        public int getIntegral() { return integral; }
        public String getRemark() { return remark; }
    }
}
