/**
 * Stand-in for AMap's Marker (com.amap.api.maps.model), written for this app: what the code set, shown by
 * the map stand-in as a small view; the map it belongs to acts on showInfoWindow/hideInfoWindow/remove.
 */
package com.amap.api.maps.model;

public class Marker {
    /** The map side of a marker (the AMap stand-in). */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        void removeMarker(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private String title;
    private String snippet;
    private Object object;

    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public void remove() {
        host.removeMarker(this);
    }
}
