/** Stand-in for AMap's UiSettings (com.amap.api.maps), written for this app: keeps what is set. */
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControls = true;
    private boolean compass;
    private boolean myLocationButton;
    private boolean tiltGestures = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
