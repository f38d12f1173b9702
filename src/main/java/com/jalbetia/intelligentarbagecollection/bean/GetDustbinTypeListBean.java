/*
 * Dustbin type list reply: each type has an id and a name, and a type can be shown directly as a
 * picker option.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/** Reply of Dustbin/GetDustbinTypeList. */
public class GetDustbinTypeListBean {
    private int codeState;
    private String message;
    private List<DataBean> data;

    public int getCodeState() { return codeState; }
    public String getMessage() { return message; }
    public List<DataBean> getData() { return data; }

    /**
     * Implements IPickerViewData so the list can be handed straight to the picker.
     */
    public static class DataBean implements IPickerViewData {
        private String typeId;
        private String typeName;

        public String getTypeId() { return typeId; }
        public String getTypeName() { return typeName; }

        /**
         * The picker label is the type name. The id is read separately when a choice is made.
         */
        @Override
        public String getPickerViewText() { return typeName; }
    }
}
