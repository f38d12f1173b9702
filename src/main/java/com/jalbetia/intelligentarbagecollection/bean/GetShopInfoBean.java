/*
 * Holds a reply with one shop's details: name, logo, address, goods and sale counts, state,
 * telephone and opening times.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.io.Serializable;

/** Reply of SHOP/GetShopInfo. */
public class GetShopInfoBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean implements Serializable {
        private String name;
        private String logoUrl;
        private String address;
        private int goodsCount;
        private int saleCount;
        private int state;
        private String telephone;
        /**
         * startTime and endTime stay as text; nothing here parses or compares them.
         */
        private String startTime;
        private String endTime;

        public String getName() { return name; }
        public String getLogoUrl() { return logoUrl; }
        public String getAddress() { return address; }
        public int getGoodsCount() { return goodsCount; }
        public int getSaleCount() { return saleCount; }
        public int getState() { return state; }
        public String getTelephone() { return telephone; }
        public String getStartTime() { return startTime; }
        public String getEndTime() { return endTime; }
    }
}
