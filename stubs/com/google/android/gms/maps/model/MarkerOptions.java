// Stand-in for the Google Maps SDK's MarkerOptions: what a marker is made with (GoogleMap.addMarker).
package com.google.android.gms.maps.model;

/**
 * Unlike the SDK's MarkerOptions, this class has no public getTitle, getSnippet or getIcon, and it
 * is not Parcelable.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    boolean visible = true;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latLng;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }
}
