/**
 * Stand-in for AMap's location client (com.amap.api.location), written for this app: the device's position
 * comes from the system properties location.latitude and location.longitude (plus location.city,
 * location.citycode, location.address). startLocation() posts one fix, a second later as a device takes a moment, with error code 0 to the listener on
 * the main thread, or, when latitude/longitude are not set or not numbers, an AMapLocation with error
 * code 13 and an error info. stopLocation()/onDestroy() drop a fix not yet delivered.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long FIX_DELAY_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(readFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.postDelayed(report, FIX_DELAY_MS);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        handler.removeCallbacks(report);
        listener = null;
    }

    private static AMapLocation readFix() {
        AMapLocation location = new AMapLocation("lbs");
        try {
            location.setLatitude(Double.parseDouble(System.getProperty("location.latitude")));
            location.setLongitude(Double.parseDouble(System.getProperty("location.longitude")));
        } catch (RuntimeException e) {
            location.setErrorCode(13);
            location.setErrorInfo("no fix: location.latitude/location.longitude not set");
            return location;
        }
        location.setTime(System.currentTimeMillis());
        location.setCity(System.getProperty("location.city", ""));
        location.setCityCode(System.getProperty("location.citycode", ""));
        location.setAddress(System.getProperty("location.address", ""));
        return location;
    }
}
