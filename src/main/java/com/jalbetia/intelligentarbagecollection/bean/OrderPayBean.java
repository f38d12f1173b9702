package com.jalbetia.intelligentarbagecollection.bean;

/** Reply of Order/OrderPay; payBody is the Alipay order string or the WeChat pay JSON. */
public class OrderPayBean {
    private int codeState;
    private String message;
    private DataBean data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String payBody;

        public String getPayBody() { return payBody; }
    }
}
