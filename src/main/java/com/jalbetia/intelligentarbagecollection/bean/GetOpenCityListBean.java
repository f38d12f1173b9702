/*
 * Open city list reply: each city has a numeric id and a name.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Index/GetOpenCityList. */
public class GetOpenCityListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        /**
         * The city id is an int, unlike the string ids in other replies.
         */
        private int cityId;
        private String cityName;

        public int getCityId() { return cityId; }
        public String getCityName() { return cityName; }
    }
}
