/*
 * Holds a cart reply: goods grouped under their shops, plus a separate list of goods that are no
 * longer valid. Unlike the other replies, the shop and goods types have setters, so local code can
 * change selection flags and item fields after the reply is read. Nothing here links a shop's all
 * flag to its goods' select flags; whoever changes one must keep the other in step.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of User/GetUserCart and User/DelUserCart. */
public class GetUserCartBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ShopListBean> shopList;
        private List<InvalidGoodsListBean> invalidGoodsList;

        public List<ShopListBean> getShopList() { return shopList; }
        public List<InvalidGoodsListBean> getInvalidGoodsList() { return invalidGoodsList; }

        /**
         * Serializable along with its goods, so a shop and its goods can go through Java
         * serialization as long as goodsList is a serializable List at runtime.
         */
        public static class ShopListBean implements Serializable {
            private String shopId;
            private String shopName;
            private String telephone;
            private String address;
            private double expressFee;
            /**
             * Only a stored flag: after setSelect(false) on one of three selected goods, isAll()
             * still returns true until setAll(false) is called.
             */
            private boolean all;
            private List<GoodsListBean> goodsList;

            public String getShopId() { return shopId; }
            public String getShopName() { return shopName; }
            public String getTelephone() { return telephone; }
            public String getAddress() { return address; }
            public double getExpressFee() { return expressFee; }
            public boolean isAll() { return all; }
            public void setAll(boolean all) { this.all = all; }
            public List<GoodsListBean> getGoodsList() { return goodsList; }

            /**
             * Inside ShopListBean this simple name means this nested type, not the top-level
             * GoodsListBean of the same package; the two have different fields.
             */
            public static class GoodsListBean implements Serializable {
                private String waterId;
                private String goodsId;
                private String name;
                private String imagePath;
                private String goodsSpec;
                private double salePrice;
                /**
                 * The quantity as a whole number; nothing here multiplies it by salePrice, so any
                 * line total comes from outside this class.
                 */
                private int count;
                private boolean select;

                public String getWaterId() { return waterId; }
                public void setWaterId(String waterId) { this.waterId = waterId; }
                public String getGoodsId() { return goodsId; }
                public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
                public String getName() { return name; }
                public void setName(String name) { this.name = name; }
                public String getImagePath() { return imagePath; }
                public void setImagePath(String imagePath) { this.imagePath = imagePath; }
                public String getGoodsSpec() { return goodsSpec; }
                public void setGoodsSpec(String goodsSpec) { this.goodsSpec = goodsSpec; }
                public double getSalePrice() { return salePrice; }
                public void setSalePrice(double salePrice) { this.salePrice = salePrice; }
                public int getCount() { return count; }
                public void setCount(int count) { this.count = count; }
                public boolean isSelect() { return select; }
                public void setSelect(boolean select) { this.select = select; }
            }
        }

        /**
         * Has no goodsId, price or setters and isn't Serializable, so from outside these entries
         * can only be read.
         */
        public static class InvalidGoodsListBean {
            private String waterId;
            private String name;
            private String imagePath;
            private int count;

            public String getWaterId() { return waterId; }
            public String getName() { return name; }
            public String getImagePath() { return imagePath; }
            public int getCount() { return count; }
        }
    }
}
