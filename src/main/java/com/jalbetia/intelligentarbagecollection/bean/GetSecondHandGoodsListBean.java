package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Secondhand/GetSecondhandGoodsList. */
public class GetSecondHandGoodsListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /** An item of the list: the goods as GetSecondhandGoods answers them, with distance and state. */
    public static class DataBean extends GetSecondHandGoodsBean.DataBean {
        private String distance;
        private String stateName;

        public String getDistance() { return distance; }
        public String getStateName() { return stateName; }
    }
}
