package com.jalbetia.intelligentarbagecollection.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of Secondhand/GetSecondhandGoodsList. */
public class GetSecondHandGoodsListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean implements Serializable {
        private String goodsId;
        private String name;
        private String content;
        private double price;
        private int integral;
        private String address;
        private String longitude;
        private String latitude;
        private List<String> imageList;
        private String distance;
        private String stateName;

        public String getGoodsId() { return goodsId; }
        public String getName() { return name; }
        public String getContent() { return content; }
        public double getPrice() { return price; }
        public int getIntegral() { return integral; }
        public String getAddress() { return address; }
        public String getLongitude() { return longitude; }
        public String getLatitude() { return latitude; }
        public List<String> getImageList() { return imageList; }
        public String getDistance() { return distance; }
        public String getStateName() { return stateName; }
    }
}
