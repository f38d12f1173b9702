/*
 * Points ranking reply: one points value and one ranking at the top level, plus a list of users
 * with their points.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of User/GetIntegralRanking. */
public class GetIntegralRankingBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * integral and ranking sit beside userList, outside any of its entries.
     */
    public static class DataBean {
        private int integral;
        private int ranking;
        private List<UserListBean> userList;

        public int getIntegral() { return integral; }
        public int getRanking() { return ranking; }
        public List<UserListBean> getUserList() { return userList; }

        /**
         * One ranked user. nickName and userName are both kept, and choosing which to show is up
         * to the reader.
         */
        public static class UserListBean {
            private String userHead;
            private String nickName;
            private String userName;
            /**
             * A user's points as an int. A missing value reads as 0.
             */
            private int integral;

            public String getUserHead() { return userHead; }
            public String getNickName() { return nickName; }
            public String getUserName() { return userName; }
            public int getIntegral() { return integral; }
        }
    }
}
