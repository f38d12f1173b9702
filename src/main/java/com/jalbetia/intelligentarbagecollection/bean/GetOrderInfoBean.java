/*
 * Order detail reply: order number, type, state, times, delivery contact, money amounts, payment
 * text and the goods lines.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Order/GetOrderInfo. */
public class GetOrderInfoBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Holds all order detail fields. Ints and doubles left out of the reply read as 0.
     */
    public static class DataBean {
        private String orderNo;
        /**
         * orderType and state are raw numbers, and no name field for the state is included here.
         */
        private int orderType;
        private int state;
        private String orderTime;
        /**
         * Times are strings as sent. An order that has not reached a step may leave its time null.
         */
        private String payTime;
        private String deliveryTime;
        private String contacts;
        private String telephone;
        private String address;
        /**
         * The money fields are doubles: goodsTotal, expressFee, money and total. This class does
         * not check that they add up.
         */
        private double goodsTotal;
        private double expressFee;
        private String expressType;
        /**
         * integral is a whole number of points, kept apart from the money amounts.
         */
        private int integral;
        private double money;
        private double total;
        private String payTypeName;
        /**
         * payBody is an opaque string that this class never reads.
         */
        private String payBody;
        private List<GoodsListBean> goodsList;

        public String getOrderNo() { return orderNo; }
        public int getOrderType() { return orderType; }
        public int getState() { return state; }
        public String getOrderTime() { return orderTime; }
        public String getPayTime() { return payTime; }
        public String getDeliveryTime() { return deliveryTime; }
        public String getContacts() { return contacts; }
        public String getTelephone() { return telephone; }
        public String getAddress() { return address; }
        public double getGoodsTotal() { return goodsTotal; }
        public double getExpressFee() { return expressFee; }
        public String getExpressType() { return expressType; }
        public int getIntegral() { return integral; }
        public double getMoney() { return money; }
        public double getTotal() { return total; }
        public String getPayTypeName() { return payTypeName; }
        public String getPayBody() { return payBody; }
        public List<GoodsListBean> getGoodsList() { return goodsList; }

        /**
         * One goods line with a spec text. Price and count are kept apart, so a line total is
         * price × count, for example 3.5 × 4 = 14.0.
         */
        public static class GoodsListBean {
            private String goodsImage;
            private String goodsName;
            private String goodsSpec;
            private double salePrice;
            private int count;

            public String getGoodsImage() { return goodsImage; }
            public String getGoodsName() { return goodsName; }
            public String getGoodsSpec() { return goodsSpec; }
            public double getSalePrice() { return salePrice; }
            public int getCount() { return count; }
        }
    }
}
