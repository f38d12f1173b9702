/** Stand-in for AMap's location callback (com.amap.api.location), written for this app. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
