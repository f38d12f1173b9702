package com.jalbetia.intelligentarbagecollection.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of SHOP/GetGoodsInfo. */
public class GetGoodsDetailBean implements Serializable {
    /**
     * The outer reply is Serializable as well as DataBean, so the whole reply can be passed in a
     * Bundle.
     */
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Holds one goods item with its shop, its images, its related goods and its comments.
     */
    public static class DataBean implements Serializable {
        private String goodsId;
        private String name;
        private String imagePath;
        /**
         * The price is a double, so a whole price prints with ".0" when concatenated into text.
         */
        private double salePrice;
        private String goodsSpec;
        private int saleCount;
        private String shopId;
        private String shopName;
        private String shopSN;
        private String content;
        /**
         * Gallery image addresses, kept apart from the single imagePath.
         */
        private List<String> imageList;
        /**
         * Related goods, each with its own id, image, price, spec and sale count.
         */
        private List<GoodsListBean> goodsList;
        /**
         * Comment entries. Their fields come from the service comment record they extend.
         */
        private List<CommentListBean> commentList;

        public String getGoodsId() { return goodsId; }
        public String getName() { return name; }
        public String getImagePath() { return imagePath; }
        public double getSalePrice() { return salePrice; }
        public String getGoodsSpec() { return goodsSpec; }
        public int getSaleCount() { return saleCount; }
        public String getShopId() { return shopId; }
        public String getShopName() { return shopName; }
        public String getShopSN() { return shopSN; }
        public String getContent() { return content; }
        public List<String> getImageList() { return imageList; }
        public List<GoodsListBean> getGoodsList() { return goodsList; }
        public List<CommentListBean> getCommentList() { return commentList; }

        /**
         * A related goods item. It is Serializable so the enclosing DataBean can be serialized
         * with its list.
         */
        public static class GoodsListBean implements Serializable {
            private String goodsId;
            private String imagePath;
            private String name;
            private double salePrice;
            private String goodsSpec;
            private int saleCount;

            public String getGoodsId() { return goodsId; }
            public String getImagePath() { return imagePath; }
            public String getName() { return name; }
            public double getSalePrice() { return salePrice; }
            public String getGoodsSpec() { return goodsSpec; }
            public int getSaleCount() { return saleCount; }
        }

        /** A comment on the goods: the same record as a service's comment. */
        public static class CommentListBean extends GetServiceInfoBean.DataBean.CommentListBean {
        }
    }
}
