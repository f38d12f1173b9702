/*
 * Collection list reply: each entry has an id, a product type, an image, a name and a price.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of User/GetCollectList; productType 1 goods, 2 service, 3 courier. */
public class GetCollectListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String goodsId;
        /**
         * MyCollectionAdapter reads this as an index of productType - 1 and leaves other values
         * unlabelled.
         */
        private int productType;
        private String imagePath;
        private String name;
        /**
         * A double, so a whole price prints with ".0" when concatenated. MyCollectionAdapter hides
         * values of 0 or below.
         */
        private double price;

        public String getGoodsId() { return goodsId; }
        public int getProductType() { return productType; }
        public String getImagePath() { return imagePath; }
        public String getName() { return name; }
        public double getPrice() { return price; }
    }
}
