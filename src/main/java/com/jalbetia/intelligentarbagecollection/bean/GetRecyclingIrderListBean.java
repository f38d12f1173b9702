/*
 * Holds a reply as a status code, a message and a list of recycling records, each giving
 * dustbinType, weight, integral, balance, a creation time and the station's name, address and
 * image.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Dustbin/GetRecyclingOrderList. */
public class GetRecyclingIrderListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String dustbinType;
        /**
         * Only weight keeps a fraction; integral and balance are whole numbers, and each reads 0
         * when the reply leaves it out.
         */
        private double weight;
        private int integral;
        private int balance;
        /**
         * Kept as the reply's text; nothing here parses or formats it.
         */
        private String createTime;
        private String stationName;
        private String stationAddress;
        private String stationImage;

        public String getDustbinType() { return dustbinType; }
        public double getWeight() { return weight; }
        public int getIntegral() { return integral; }
        public int getBalance() { return balance; }
        public String getCreateTime() { return createTime; }
        public String getStationName() { return stationName; }
        public String getStationAddress() { return stationAddress; }
        public String getStationImage() { return stationImage; }
    }
}
