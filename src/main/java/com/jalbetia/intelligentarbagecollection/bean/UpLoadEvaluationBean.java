/*
 * Carries one comment that the app fills through setters before sending it: the goods, courier,
 * type, text content and image list. Every field is a reference and stays null until its setter is
 * called.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.ArrayList;
import java.util.List;

/** One comment of Order/AddComment, built by the app. */
public class UpLoadEvaluationBean {
    private String goodsId;
    private String type;
    private String courierId;
    private String content;
    /**
     * Declared as ArrayList rather than List, so callers must pass that concrete type to the
     * setter.
     */
    private ArrayList<String> imageList;

    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCourierId() { return courierId; }
    public void setCourierId(String courierId) { this.courierId = courierId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public ArrayList<String> getImageList() { return imageList; }
    public void setImageList(ArrayList<String> imageList) { this.imageList = imageList; }
}
