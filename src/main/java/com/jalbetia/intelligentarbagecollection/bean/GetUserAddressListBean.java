package com.jalbetia.intelligentarbagecollection.bean;

import java.util.List;

/** Reply of User/GetUserAddressList. */
public class GetUserAddressListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /** An address of the list: the address as GetUserDefaultAddress answers it, with the default flag. */
    public static class DataBean extends GetUserDefaultAddressBean.DataBean {
        private int isDefault;

        public int getIsDefault() { return isDefault; }
    }
}
