/** Stand-in for AMap's CameraUpdateFactory (com.amap.api.maps), written for this app. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, 1);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, -1);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, 0);
    }
}
