/*
 * Holds a reply as a status code, a message and a list of reasons, each an id and a name that a
 * pickerview wheel can show directly.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/** Reply of Index/GetReasonList (after-sale reasons). */
public class GetReasonListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    public static class DataBean implements IPickerViewData {
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }

        /**
         * Returns name unchanged, so the wheel row shows exactly the server's text, null included.
         */
        @Override
        public String getPickerViewText() { return name; }
    }
}
