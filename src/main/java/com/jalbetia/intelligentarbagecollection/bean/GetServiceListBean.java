/*
 * Holds a reply as a status code, a message and a list of services with id, name, image, price,
 * spec and sale count.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of Service/GetServiceList. */
public class GetServiceListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /**
     * Not Serializable, unlike GetServiceInfoBean.DataBean; writing one with Java serialization
     * throws NotSerializableException.
     */
    public static class DataBean {
        private String serviceId;
        private String name;
        private String imagePath;
        /**
         * A double, so sums of prices can pick up binary rounding, e.g. 0.1 + 0.2 gives
         * 0.30000000000000004.
         */
        private double price;
        private String serviceSpec;
        private int saleCount;

        public String getServiceId() { return serviceId; }
        public String getName() { return name; }
        public String getImagePath() { return imagePath; }
        public double getPrice() { return price; }
        public String getServiceSpec() { return serviceSpec; }
        public int getSaleCount() { return saleCount; }
    }
}
