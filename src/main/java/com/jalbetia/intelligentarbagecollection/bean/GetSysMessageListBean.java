/*
 * Holds a reply as a status code, a message and a list of system messages, each a content text and
 * a creation time.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Index/GetSysMessageList. */
public class GetSysMessageListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String content;
        /**
         * Kept as text; nothing here parses it.
         */
        private String createTime;

        public String getContent() { return content; }
        public String getCreateTime() { return createTime; }
    }
}
