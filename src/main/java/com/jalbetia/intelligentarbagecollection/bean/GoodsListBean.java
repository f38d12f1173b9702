/*
 * Holds a reply as a status code, a message and a list of goods with id, name, image, sale price,
 * spec and sale count. It shares its simple name with the nested goods type in GetUserCartBean,
 * which has setters and a select flag; this one is read-only.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of SHOP/GetGoodsList. */
public class GoodsListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String goodsId;
        private String name;
        private String imagePath;
        private double salePrice;
        private String goodsSpec;
        private int saleCount;

        public String getGoodsId() { return goodsId; }
        public String getName() { return name; }
        public String getImagePath() { return imagePath; }
        public double getSalePrice() { return salePrice; }
        public String getGoodsSpec() { return goodsSpec; }
        public int getSaleCount() { return saleCount; }
    }
}
