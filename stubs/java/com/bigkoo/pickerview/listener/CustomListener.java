/** Stand-in for Android-PickerView 3's CustomListener (com.bigkoo.pickerview.listener), written for this app: gets the inflated custom layout to wire its buttons. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
