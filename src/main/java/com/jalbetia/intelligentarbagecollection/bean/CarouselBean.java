/*
 * Carousel reply: a status code, a message and a list of slides, each with an image, a title and a
 * link address.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Index/GetCarouselList. */
public class CarouselBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /**
     * One slide. imagePath and url are plain strings, and none of them is checked here.
     */
    public static class DataBean {
        private String imagePath;
        private String title;
        private String url;

        public String getImagePath() { return imagePath; }
        public String getTitle() { return title; }
        public String getUrl() { return url; }
    }
}
