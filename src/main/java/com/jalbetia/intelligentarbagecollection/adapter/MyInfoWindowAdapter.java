package com.jalbetia.intelligentarbagecollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.jalbetia.intelligentarbagecollection.R;
import com.jalbetia.intelligentarbagecollection.listener.OnInfoWindowListener;

/**
 * The map's info window: a card with a title and a text, handed to the listener (which may
 * refill it for the tapped marker and wire its clicks) before it is shown.
 */
public class MyInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private final Context context;
    private final String title;
    private final String content;
    private final OnInfoWindowListener listener;

    public MyInfoWindowAdapter(Context context, String title, String content, OnInfoWindowListener listener) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = LayoutInflater.from(context).inflate(R.layout.info_window, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        if (listener != null) {
            listener.onInfoWindow(marker, view);
        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
