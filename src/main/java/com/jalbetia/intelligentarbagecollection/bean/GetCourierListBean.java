package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of User/GetCourierList. */
public class GetCourierListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /**
     * One courier in the list. It has fewer fields than the detail reply: a single imagePath and
     * no telephone or intro.
     */
    public static class DataBean {
        private String courierId;
        private String realName;
        private int serviceCount;
        private String serviceArea;
        /**
         * Kept as text here too, as in the detail reply, so no arithmetic is done on it.
         */
        private String distance;
        private String imagePath;

        public String getCourierId() { return courierId; }
        public String getRealName() { return realName; }
        public int getServiceCount() { return serviceCount; }
        public String getServiceArea() { return serviceArea; }
        public String getDistance() { return distance; }
        public String getImagePath() { return imagePath; }
    }
}
