/**
 * Stand-in for AMap's map controller (com.amap.api.maps), written for this app: no map is drawn. It keeps
 * what the code sets (markers, listeners, camera, location source and style) and shows each marker in its
 * MapView as a small clickable view with the marker's title (tag: the Marker). A tap calls the
 * OnMarkerClickListener, then (unless that returns true) shows the InfoWindowAdapter's view, whose tap
 * calls the OnInfoWindowClickListener. Enabling my-location activates the LocationSource; each fix it
 * reports moves the camera there.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.HashMap;
import java.util.Map;

public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    /**
     * Each marker gets a view in the MapView's markerBox, but the marker's position is never read
     * here, unlike AMap, which draws each marker at its coordinates on the map.
     */
    private final Map<Marker, View> markers = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private LocationSource locationSource;
    private LocationSource.OnLocationChangedListener locationListener;
    private boolean myLocationEnabled;
    private int myLocationType = 1;
    private MyLocationStyle myLocationStyle;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private Marker infoWindowMarker;

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            showInfo(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                mapView.infoBox.removeAllViews();
                infoWindowMarker = null;
            }
        }

        @Override
        public void removeMarker(Marker marker) {
            hideInfoWindow(marker);
            View view = markers.remove(marker);
            if (view != null) {
                mapView.markerBox.removeView(view);
            }
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        stopLocationSource();
        locationSource = source;
        if (myLocationEnabled) {
            startLocationSource();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocationSource();
        } else {
            stopLocationSource();
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        // The style is only stored and nothing reads it, so no location dot is shown, unlike AMap,
        // which draws my location with this style.
        myLocationStyle = style;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            float zoom = Math.max(3, Math.min(20, camera.zoom + update.zoomBy));
            camera = new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, host);
        Context context = mapView.getContext();
        TextView view = new TextView(context);
        // A text label with the title, or "marker" when there is none, stands in for the marker
        // that AMap draws on the map.
        view.setText(marker.getTitle() != null ? marker.getTitle() : "marker");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#1E88E5"));
        view.setPadding(12, 6, 12, 6);
        view.setTag(marker);
        view.setOnClickListener(v -> {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                showInfo(marker);
            }
        });
        markers.put(marker, view);
        mapView.markerBox.addView(view);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** MapView.onDestroy: the location source is deactivated and the markers go. */
    void destroy() {
        stopLocationSource();
        mapView.markerBox.removeAllViews();
        mapView.infoBox.removeAllViews();
        markers.clear();
        infoWindowMarker = null;
    }

    private void showInfo(final Marker marker) {
        if (!markers.containsKey(marker)) {
            return;
        }
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            TextView text = new TextView(mapView.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setBackgroundColor(Color.WHITE);
            text.setTextColor(Color.BLACK);
            content = text;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // like a drawn info window: the whole window takes the tap
        FrameLayout window = new FrameLayout(mapView.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        window.addView(content);
        window.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mapView.infoBox.removeAllViews();
        mapView.infoBox.addView(window);
        infoWindowMarker = marker;
    }

    private void startLocationSource() {
        if (locationSource == null || locationListener != null) {
            return;
        }
        locationListener = new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (locationListener == this && location != null && myLocationType != 0) {
                    camera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                            camera.zoom, camera.tilt, camera.bearing);
                }
            }
        };
        locationSource.activate(locationListener);
    }

    private void stopLocationSource() {
        if (locationSource != null && locationListener != null) {
            locationListener = null;
            locationSource.deactivate();
        }
    }
}
