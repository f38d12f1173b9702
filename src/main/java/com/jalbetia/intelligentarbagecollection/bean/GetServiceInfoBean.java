/*
 * Holds a reply with full details of one service: the fields of a GetServiceListBean item plus
 * intro, image and promise lists, and comments. The reply, its data and each comment are
 * Serializable, so the whole tree can go through Java serialization as long as the lists it holds
 * are serializable types at runtime.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of Service/GetServiceInfo. */
public class GetServiceInfoBean implements Serializable {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    /**
     * Shares its first six fields with GetServiceListBean.DataBean by name only; the two classes
     * are unrelated, so a change to one isn't carried to the other.
     */
    public static class DataBean implements Serializable {
        private String serviceId;
        private String name;
        private String imagePath;
        private double price;
        private String serviceSpec;
        private int saleCount;
        private String intro;
        private List<String> imageList;
        private List<String> promiseList;
        private List<CommentListBean> commentList;

        public String getServiceId() { return serviceId; }
        public String getName() { return name; }
        public String getImagePath() { return imagePath; }
        public double getPrice() { return price; }
        public String getServiceSpec() { return serviceSpec; }
        public int getSaleCount() { return saleCount; }
        public String getIntro() { return intro; }
        public List<String> getImageList() { return imageList; }
        public List<String> getPromiseList() { return promiseList; }
        public List<CommentListBean> getCommentList() { return commentList; }

        /**
         * Each comment keeps its own imageList, separate from the service's imageList above.
         */
        public static class CommentListBean implements Serializable {
            private String nickName;
            private String headImage;
            private String content;
            private String createTime;
            private List<String> imageList;

            public String getNickName() { return nickName; }
            public String getHeadImage() { return headImage; }
            public String getContent() { return content; }
            public String getCreateTime() { return createTime; }
            public List<String> getImageList() { return imageList; }
        }
    }
}
