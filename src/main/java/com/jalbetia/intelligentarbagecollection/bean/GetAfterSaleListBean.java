/*
 * After-sale list reply: each record has an id, a service number, a creation time, a state name
 * and the goods involved.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Order/GetAfterSaleList. */
public class GetAfterSaleListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /**
     * One after-sale record. recordId is the key another request would use, while serviceNo is a
     * separate value meant for display.
     */
    public static class DataBean {
        private String recordId;
        private String serviceNo;
        private String createTime;
        private String stateName;
        private List<GoodsListBean> goodsList;

        public String getRecordId() { return recordId; }
        public String getServiceNo() { return serviceNo; }
        public String getCreateTime() { return createTime; }
        public String getStateName() { return stateName; }
        public List<GoodsListBean> getGoodsList() { return goodsList; }

        /**
         * One goods line. salePrice and count are stored separately, so any line total has to be
         * computed by the reader, for example 9.5 × 2 = 19.0.
         */
        public static class GoodsListBean {
            private String goodsImage;
            private String goodsName;
            private double salePrice;
            private int count;

            public String getGoodsImage() { return goodsImage; }
            public String getGoodsName() { return goodsName; }
            public double getSalePrice() { return salePrice; }
            public int getCount() { return count; }
        }
    }
}
