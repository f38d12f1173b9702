package com.jalbetia.intelligentarbagecollection.listener;

import com.amap.api.location.AMapLocation;

/** A location fix without error arrived. */
public interface OnLocationSuccessListener {
    void onLocationSuccess(AMapLocation aMapLocation);
}
