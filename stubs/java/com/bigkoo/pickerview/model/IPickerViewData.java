/** Stand-in for Android-PickerView 3's IPickerViewData (com.bigkoo.pickerview.model), written for this app: an option that gives its own label. */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
