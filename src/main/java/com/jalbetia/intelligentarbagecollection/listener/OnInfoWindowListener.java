package com.jalbetia.intelligentarbagecollection.listener;

import android.view.View;

import com.amap.api.maps.model.Marker;

/** Fills and wires the info window view built for a map marker. */
public interface OnInfoWindowListener {
    void onInfoWindow(Marker marker, View view);
}
