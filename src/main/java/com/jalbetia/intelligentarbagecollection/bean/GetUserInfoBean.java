/*
 * Holds a reply with a user's id, nickname, mobile, token, head image and point total.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of User/GetUserInfo and User/SaveUser. */
public class GetUserInfoBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String userId;
        private String nickName;
        private String mobile;
        /**
         * GetUserIndexBean's MyUserBean has no token field, so it can't supply one.
         */
        private String token;
        private String headImage;
        /**
         * A whole number; an absent point total reads 0.
         */
        private int point;

        public String getUserId() { return userId; }
        public String getNickName() { return nickName; }
        public String getMobile() { return mobile; }
        public String getToken() { return token; }
        public String getHeadImage() { return headImage; }
        public int getPoint() { return point; }
    }
}
