/*
 * Holds a reply with one address: id, contact, telephone, the province, city and area names,
 * address text, detail and coordinates. Its DataBean is the base of
 * GetUserAddressListBean.DataBean, which adds only isDefault, so fields changed here change every
 * list entry too.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.io.Serializable;

/** Reply of User/GetUserDefaultAddress (also read as the Order/RecyclingOrderAdd envelope). */
public class GetUserDefaultAddressBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean implements Serializable {
        private String addrId;
        private String contacts;
        private String tell;
        /**
         * The parts stay separate; nothing here joins province, city, area, address and detail
         * into one line.
         */
        private String provName;
        private String cityName;
        private String areaName;
        private String address;
        private String detail;
        /**
         * Text, not numbers; parse before any distance math.
         */
        private String longitude;
        private String latitude;

        public String getAddrId() { return addrId; }
        public String getContacts() { return contacts; }
        public String getTell() { return tell; }
        public String getProvName() { return provName; }
        public String getCityName() { return cityName; }
        public String getAreaName() { return areaName; }
        public String getAddress() { return address; }
        public String getDetail() { return detail; }
        public String getLongitude() { return longitude; }
        public String getLatitude() { return latitude; }
    }
}
