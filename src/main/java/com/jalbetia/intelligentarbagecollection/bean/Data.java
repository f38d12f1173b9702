/*
 * A picker option holding a single name, which is also the text the picker displays.
 */
package com.jalbetia.intelligentarbagecollection.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/** A named option shown in an OptionsPickerView. */
public class Data implements IPickerViewData {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * The picker shows name directly, so a null name gives a null label.
     */
    @Override
    public String getPickerViewText() { return name; }
}
