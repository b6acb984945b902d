// Stand-in for the Google Maps SDK's Marker: one marker kept in the map's memory.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final Consumer<Marker> removeFromMap;
    /**
     * These fields are volatile and every method runs on any thread, whereas the SDK throws
     * IllegalStateException when a marker is touched off the main thread.
     */
    private volatile LatLng position;
    private volatile String title;
    private volatile String snippet;
    private volatile BitmapDescriptor icon;
    private volatile boolean visible;
    private volatile boolean infoWindowShown;
    private volatile Object tag;

    /** Made by GoogleMap.addMarker, which passes how the marker leaves the map. */
    public Marker(MarkerOptions options, Consumer<Marker> removeFromMap) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.removeFromMap = removeFromMap;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latLng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** For the host: the image the marker is drawn with, null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindowShown = visible;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        removeFromMap.accept(this);
    }
}
