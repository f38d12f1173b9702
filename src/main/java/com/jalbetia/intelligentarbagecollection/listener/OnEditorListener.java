package com.jalbetia.intelligentarbagecollection.listener;

/** The edit button of a row was tapped. */
public interface OnEditorListener {
    void onEditor(int position);
}
