/*
 * Activity list reply: a status code, a message and a list of entries. Each entry carries an
 * image, a name, a link address, a link id and two type numbers.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Index/GetActivityList. */
public class GetActivityListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /**
     * type and jumpType are raw ints that nothing in this class interprets. linkId and url are
     * kept side by side, and this class does not choose between them.
     */
    public static class DataBean {
        private String imagePath;
        private int type;
        private int jumpType;
        private String linkId;
        private String name;
        private String url;

        public String getImagePath() { return imagePath; }
        public int getType() { return type; }
        public int getJumpType() { return jumpType; }
        public String getLinkId() { return linkId; }
        public String getName() { return name; }
        public String getUrl() { return url; }
    }
}
