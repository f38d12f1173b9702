/*
 * Holds a reply with a message flag, counters for bins, second-hand goods, collections and order
 * stages, a courier flag, the user's profile and a courier record holding a station id. All counts
 * are ints that read 0 when absent, so a missing counter looks the same as an empty one.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of User/GetUserIndex. */
public class GetUserIndexBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * hasMsg and isCourier are ints, not booleans, so any test on them has to compare numbers.
         */
        private int hasMsg;
        private int dustbinCount;
        private int secondhandCount;
        private int collectCount;
        private int waitForPay;
        private int waitForFinish;
        private int waitForComment;
        private int afterSales;
        private int myExpress;
        private int isCourier;
        private MyUserBean myUser;
        /**
         * Null whenever it was never set, so check it before calling getStationId().
         */
        private CourierBean courier;

        public int getHasMsg() { return hasMsg; }
        public int getDustbinCount() { return dustbinCount; }
        public int getSecondhandCount() { return secondhandCount; }
        public int getCollectCount() { return collectCount; }
        public int getWaitForPay() { return waitForPay; }
        public int getWaitForFinish() { return waitForFinish; }
        public int getWaitForComment() { return waitForComment; }
        public int getAfterSales() { return afterSales; }
        public int getMyExpress() { return myExpress; }
        public int getIsCourier() { return isCourier; }
        public MyUserBean getMyUser() { return myUser; }
        public CourierBean getCourier() { return courier; }

        /**
         * Same profile fields as GetUserInfoBean.DataBean except token.
         */
        public static class MyUserBean {
            private String userId;
            private String nickName;
            private String mobile;
            private String headImage;
            private int point;

            public String getUserId() { return userId; }
            public String getNickName() { return nickName; }
            public String getMobile() { return mobile; }
            public String getHeadImage() { return headImage; }
            public int getPoint() { return point; }
        }

        public static class CourierBean {
            private String stationId;

            public String getStationId() { return stationId; }
        }
    }
}
