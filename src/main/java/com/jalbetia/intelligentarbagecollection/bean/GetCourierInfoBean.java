/*
 * Courier detail reply: one courier with an id, a name, a telephone, a distance, a service area, a
 * service count, an intro and a list of image addresses.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of User/GetCourierInfo. */
public class GetCourierInfoBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String courierId;
        /**
         * Image addresses as plain strings. The list may be null if the reply leaves it out.
         */
        private List<String> imageList;
        private String telephone;
        private String realName;
        /**
         * distance is text, not a number, so sorting or comparing distances needs parsing first.
         */
        private String distance;
        private String serviceArea;
        private int serviceCount;
        private String intro;

        public String getCourierId() { return courierId; }
        public List<String> getImageList() { return imageList; }
        public String getTelephone() { return telephone; }
        public String getRealName() { return realName; }
        public String getDistance() { return distance; }
        public String getServiceArea() { return serviceArea; }
        public int getServiceCount() { return serviceCount; }
        public String getIntro() { return intro; }
    }
}
