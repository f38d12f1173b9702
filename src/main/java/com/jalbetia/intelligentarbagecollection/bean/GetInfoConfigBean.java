/*
 * App settings reply: about text, invite text, a share address, service text and three number
 * settings.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Index/GetInfoConfig (app settings). */
public class GetInfoConfigBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Holds text settings and number settings. Nothing here checks them or gives them defaults;
     * missing ints read as 0.
     */
    public static class DataBean {
        private String aboutUs;
        private String inviteContent;
        private String shareUrl;
        private String service;
        /**
         * integralExchange and payLimit are ints, so any fractional value from the server cannot
         * be kept in them.
         */
        private int integralExchange;
        private int payLimit;
        /**
         * secondaryIntegral is the one setting stored as a double.
         */
        private double secondaryIntegral;

        public String getAboutUs() { return aboutUs; }
        public String getInviteContent() { return inviteContent; }
        public String getShareUrl() { return shareUrl; }
        public String getService() { return service; }
        public int getIntegralExchange() { return integralExchange; }
        public int getPayLimit() { return payLimit; }
        public double getSecondaryIntegral() { return secondaryIntegral; }
    }
}
