/*
 * Holds a type-list reply: codeState and message give the outcome, and data carries one DataBean
 * per type with its id, name and image path. DataBean is Serializable, so a single type can be put
 * into a Bundle or Intent extra.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.io.Serializable;
import java.util.List;

/** Reply of SHOP/GetShopTypeList, Service/GetServiceTypeList and SHOP/GetGoodsTypeList. */
public class ShopTypeListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean implements Serializable {
        private String typeId;
        private String typeName;
        private String imagePath;

        public String getTypeId() { return typeId; }
        public String getTypeName() { return typeName; }
        /**
         * typeName is the only field with a setter, so the name is the one value the app can
         * change after parsing.
         */
        public void setTypeName(String typeName) { this.typeName = typeName; }
        public String getImagePath() { return imagePath; }
    }
}
