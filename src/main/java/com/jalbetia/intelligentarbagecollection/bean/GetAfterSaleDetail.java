/*
 * After-sale detail reply: one record with its state, service number, times, content, result and a
 * list of check entries that each carry a creation time.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of Order/GetAfterSaleDetail. */
public class GetAfterSaleDetail {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Serializable, so the record can travel whole in an Intent or Bundle. The nested
     * CheckListBean must stay Serializable too, or writing the list fails.
     */
    public static class DataBean implements Serializable {
        /**
         * state is a raw number. stateName carries its text, so the screen can show it without
         * mapping codes.
         */
        private int state;
        private String serviceNo;
        private String createTime;
        private String content;
        private String finishTime;
        private String stateName;
        private String result;
        private List<CheckListBean> checkList;

        public int getState() { return state; }
        public String getServiceNo() { return serviceNo; }
        public String getCreateTime() { return createTime; }
        public String getContent() { return content; }
        public String getFinishTime() { return finishTime; }
        public String getStateName() { return stateName; }
        public String getResult() { return result; }
        public List<CheckListBean> getCheckList() { return checkList; }

        /**
         * One check entry, holding only its creation time as a string.
         */
        public static class CheckListBean implements Serializable {
            private String createTime;

            public String getCreateTime() { return createTime; }
        }
    }
}
