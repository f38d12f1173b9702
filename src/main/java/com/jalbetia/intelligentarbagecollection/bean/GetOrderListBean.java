/*
 * Order list reply in which each order carries its goods lines. Those lines implement Parcelable
 * so they can travel between screens in an Intent. The parcel constructor and writeToParcel must
 * handle the six fields in the same order, because a Parcel is read back purely by position.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Reply of Order/GetOrderList. */
public class GetOrderListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /**
     * One order with its shop, courier, comment flag, after-sale state and goods.
     */
    public static class DataBean {
        private String orderId;
        private String orderNo;
        private String orderTime;
        private int orderType;
        private int state;
        /**
         * stateName gives the state's text, so a list can show it without mapping the numeric
         * state.
         */
        private String stateName;
        private double total;
        private String shopId;
        private String shopName;
        private String courierId;
        /**
         * isComment and afterSaleState are raw ints that this class does not interpret.
         */
        private int isComment;
        private int afterSaleState;
        private List<GoodsListBean> goodsList;

        public String getOrderId() { return orderId; }
        public String getOrderNo() { return orderNo; }
        public String getOrderTime() { return orderTime; }
        public int getOrderType() { return orderType; }
        public int getState() { return state; }
        public String getStateName() { return stateName; }
        public double getTotal() { return total; }
        public String getShopId() { return shopId; }
        public String getShopName() { return shopName; }
        public String getCourierId() { return courierId; }
        public int getIsComment() { return isComment; }
        public int getAfterSaleState() { return afterSaleState; }
        public List<GoodsListBean> getGoodsList() { return goodsList; }

        /**
         * Parcelable, not Serializable, so a list of goods lines can be put into an Intent.
         */
        public static class GoodsListBean implements Parcelable {
            private String goodsId;
            private String goodsImage;
            private String goodsName;
            private double salePrice;
            private int count;
            private int productType;

            public String getGoodsId() { return goodsId; }
            public String getGoodsImage() { return goodsImage; }
            public String getGoodsName() { return goodsName; }
            public double getSalePrice() { return salePrice; }
            public int getCount() { return count; }
            public int getProductType() { return productType; }

            /**
             * Declaring the Parcel constructor removes Java's implicit no-argument one, so this
             * explicit one is needed for new GoodsListBean().
             */
            public GoodsListBean() {}

            /**
             * Reads goodsId, goodsImage, goodsName, salePrice, count and productType in that
             * order. It must match writeToParcel exactly, or every value after the first mismatch
             * is misread.
             */
            protected GoodsListBean(Parcel in) {
                goodsId = in.readString();
                goodsImage = in.readString();
                goodsName = in.readString();
                salePrice = in.readDouble();
                count = in.readInt();
                productType = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // writeString accepts null, and readString then returns null, so missing strings
                // survive the round trip.
                dest.writeString(goodsId);
                dest.writeString(goodsImage);
                dest.writeString(goodsName);
                dest.writeDouble(salePrice);
                dest.writeInt(count);
                dest.writeInt(productType);
            }

            /**
             * Returns 0 because the object holds no file descriptors.
             */
            @Override
            public int describeContents() { return 0; }

            /**
             * The Parcelable contract requires a public static field named CREATOR. Without it,
             * reading the object back from an Intent fails.
             */
            public static final Creator<GoodsListBean> CREATOR = new Creator<GoodsListBean>() {
                @Override
                public GoodsListBean createFromParcel(Parcel in) { return new GoodsListBean(in); }

                // Builds an array of empty slots that Parcel fills when it reads a list or array
                // of these.
                @Override
                public GoodsListBean[] newArray(int size) { return new GoodsListBean[size]; }
            };
        }
    }
}
