/*
 * Holds a reply with weight statistics for three windows, day1, day3 and day7, each a total plus a
 * list of per-type weights. The three pairs are separate fields rather than a collection, so code
 * that walks the windows must pick each pair by name.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Dustbin/GetRecyclingStat. */
public class GetRecyclingStatBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * Each total is stored as sent; nothing here checks that it equals the sum of the matching
         * list's weights.
         */
        private double day1_Total;
        private List<DayListBean> day1_List;
        private double day3_Total;
        private List<DayListBean> day3_List;
        private double day7_Total;
        private List<DayListBean> day7_List;

        public double getDay1_Total() { return day1_Total; }
        public List<DayListBean> getDay1_List() { return day1_List; }
        public double getDay3_Total() { return day3_Total; }
        public List<DayListBean> getDay3_List() { return day3_List; }
        public double getDay7_Total() { return day7_Total; }
        public List<DayListBean> getDay7_List() { return day7_List; }

        public static class DayListBean {
            private String typeName;
            private double weight;

            public String getTypeName() { return typeName; }
            public double getWeight() { return weight; }
        }
    }
}
