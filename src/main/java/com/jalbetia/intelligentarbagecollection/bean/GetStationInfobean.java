/*
 * Holds a reply with one station's details: name, principal, telephone and address, a list of its
 * cans and a list of integral values per waste type. Both lists are nested types inside DataBean
 * and are read as sent.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Dustbin/GetStationInfo. */
public class GetStationInfobean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String name;
        private String principal;
        private String telephone;
        private String address;
        private List<CanListBean> canList;
        private List<IntegralListBean> integralList;

        public String getName() { return name; }
        public String getPrincipal() { return principal; }
        public String getTelephone() { return telephone; }
        public String getAddress() { return address; }
        public List<CanListBean> getCanList() { return canList; }
        public List<IntegralListBean> getIntegralList() { return integralList; }

        /**
         * Every number is stored as sent; proportion isn't derived from the volumes, so volume 100
         * and currentVolume 40 need not come with proportion 0.4.
         */
        public static class CanListBean {
            private String name;
            private String imagePath;
            private double volume;
            private double currentVolume;
            private double proportion;
            /**
             * A whole-number count, unlike the double volumes and weight beside it; absent values
             * read 0.
             */
            private int fullCount;
            private double totalWeight;

            public String getName() { return name; }
            public String getImagePath() { return imagePath; }
            public double getVolume() { return volume; }
            public double getCurrentVolume() { return currentVolume; }
            public double getProportion() { return proportion; }
            public int getFullCount() { return fullCount; }
            public double getTotalWeight() { return totalWeight; }
        }

        /**
         * Pairs a type name and image with a whole-number integral; an absent integral reads 0.
         */
        public static class IntegralListBean {
            private String typeName;
            private String imagePath;
            private int integral;

            public String getTypeName() { return typeName; }
            public String getImagePath() { return imagePath; }
            public int getIntegral() { return integral; }
        }
    }
}
