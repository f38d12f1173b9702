/*
 * Holds a reply as a status code, a message and a list of shops, each with an id, name, logo,
 * address, goods and sale counts and a state.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of SHOP/GetShopList. */
public class GetShopListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        /**
         * shopId exists only in this list item; GetShopInfoBean.DataBean has no id field, so keep
         * it from here if a later step needs it.
         */
        private String shopId;
        private String name;
        private String logoUrl;
        private String address;
        private int goodsCount;
        private int saleCount;
        private int state;

        public String getShopId() { return shopId; }
        public String getName() { return name; }
        public String getLogoUrl() { return logoUrl; }
        public String getAddress() { return address; }
        public int getGoodsCount() { return goodsCount; }
        public int getSaleCount() { return saleCount; }
        public int getState() { return state; }
    }
}
