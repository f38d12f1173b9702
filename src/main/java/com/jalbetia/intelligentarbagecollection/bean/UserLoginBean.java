/*
 * Holds a login reply: codeState and message give the outcome, and data holds the signed-in user's
 * id, names, mobile and token.
 */
package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Login/UserLogin, MobileLogin and ThirdLogin. */
public class UserLoginBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Getters only; every field stays null unless the parser fills it from the reply.
     */
    public static class DataBean {
        private String userId;
        private String nickName;
        private String mobile;
        private String token;
        private String userName;

        public String getUserId() { return userId; }
        public String getNickName() { return nickName; }
        public String getMobile() { return mobile; }
        public String getToken() { return token; }
        public String getUserName() { return userName; }
    }
}
