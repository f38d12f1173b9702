/**
 * Stand-in for Android-PickerView 3's OptionsPickerView (com.bigkoo.pickerview), written for this app:
 * a single-choice list of options shown as a dialog (isDialog) or a bottom popup. The custom layout
 * given to setLayoutRes (the app's R.layout.pick_comment) must hold a ListView with id
 * "optionspicker" (found by name) in which the options show; the app's tv_cancle/tv_confirm are wired
 * by its CustomListener. An option's label is IPickerViewData.getPickerViewText(), else toString().
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean isDialog;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final View rootView;
    private final ListView listView;
    private final Dialog dialog;
    private int selected;
    private List<?> items;

    private OptionsPickerView(Builder b) {
        listener = b.listener;
        rootView = LayoutInflater.from(b.context).inflate(b.layoutRes, null);
        int id = b.context.getResources().getIdentifier("optionspicker", "id", b.context.getPackageName());
        listView = rootView.findViewById(id);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                selected = position;
            }
        });
        if (b.customListener != null) {
            b.customListener.customLayout(rootView);
        }
        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null && !b.isDialog) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows these options (the list itself, as the library's wheel does: items added later show too); the first one is selected. */
    public void setPicker(List<?> items) {
        this.items = items;
        List<String> labels = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                labels.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_list_item_single_choice, labels));
        selected = 0;
        if (!labels.isEmpty()) {
            listView.setItemChecked(0, true);
        }
    }

    public void show() {
        if (items != null && items.size() != listView.getCount()) {
            setPicker(items);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Reports the selected option to the OnOptionsSelectListener. */
    public void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(selected, 0, 0, rootView);
        }
    }
}
