// Stand-in for the Google Maps SDK's GoogleMap: keeps its markers in memory and its camera as the
// region it shows. A camera move sets that region and then, on the main looper, tells the
// camera-idle listener; so does the map's first showing. It draws nothing: the host sees the
// markers through getMarkers() and taps one with clickMarker(marker).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final double MAX_LATITUDE = 85.05112878;
    private static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private volatile LatLngBounds visibleBounds = new LatLngBounds(
            new LatLng(-MAX_LATITUDE, -180.0), new LatLng(MAX_LATITUDE, Math.nextDown(180.0)));
    /** Where the camera points: the given target, or the centre of the bounds shown. */
    private volatile LatLng cameraTarget = centreOf(visibleBounds);
    private volatile OnCameraIdleListener cameraIdleListener;
    private volatile OnMarkerClickListener markerClickListener;
    private boolean cameraIdlePending;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers::remove);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        visibleBounds = update.visibleBoundsOn(this);
        cameraTarget = update.targetOr(centreOf(visibleBounds));
        cameraSettled();
    }

    /** The camera's target, and the zoom at which the map's width shows the visible region. */
    public CameraPosition getCameraPosition() {
        LatLngBounds bounds = visibleBounds;
        double widthDp = widthPixels() / displayMetrics().density;
        double zoom = Math.log(360.0 * widthDp / (256.0 * longitudeSpan(bounds))) / Math.log(2);
        return new CameraPosition(cameraTarget, (float) Math.max(0.0, Math.min(MAX_ZOOM, zoom)));
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds));
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** No info windows are drawn here, so there are none to tap. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /** No info windows are drawn here, so there are none to tap. */
    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
    }

    /** Markers are not draggable here. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    /** No info windows are drawn here. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    /** For the host: the markers on the map now. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * For the host: a tap on the marker, handed to the marker-click listener as the renderer
     * would. Returns whether the listener took the tap; a marker not on the map or hidden cannot
     * be tapped.
     */
    public boolean clickMarker(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        // When no listener takes the tap, nothing else happens here, whereas the SDK's default
        // then moves the camera to the marker and opens its info window.
        return markers.contains(marker) && marker.isVisible() && listener != null
                && listener.onMarkerClick(marker);
    }

    /** The camera has stopped: the idle listener hears of it once the main looper gets to it. */
    void cameraSettled() {
        synchronized (this) {
            if (cameraIdlePending) {
                return;
            }
            cameraIdlePending = true;
        }
        mainHandler.post(() -> {
            synchronized (this) {
                cameraIdlePending = false;
            }
            OnCameraIdleListener listener = cameraIdleListener;
            if (listener != null) {
                listener.onCameraIdle();
            }
        });
    }

    LatLngBounds visibleBounds() {
        return visibleBounds;
    }

    void restoreVisibleBounds(LatLngBounds bounds) {
        visibleBounds = bounds;
        cameraTarget = centreOf(bounds);
    }

    /** The map view's size once laid out, the screen's before that. */
    int widthPixels() {
        // Before layout this falls back to the screen size, so newLatLngBounds works early here,
        // whereas the SDK throws IllegalStateException for that camera move until the map view has
        // a size.
        return view.getWidth() > 0 ? view.getWidth() : displayMetrics().widthPixels;
    }

    int heightPixels() {
        return view.getHeight() > 0 ? view.getHeight() : displayMetrics().heightPixels;
    }

    private DisplayMetrics displayMetrics() {
        return view.getResources().getDisplayMetrics();
    }

    static double latitudeSpan(LatLngBounds bounds) {
        return bounds.northeast.latitude - bounds.southwest.latitude;
    }

    static double longitudeSpan(LatLngBounds bounds) {
        double span = bounds.northeast.longitude - bounds.southwest.longitude;
        return span < 0 ? span + 360.0 : span;
    }

    static LatLng centreOf(LatLngBounds bounds) {
        return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                bounds.southwest.longitude + longitudeSpan(bounds) / 2);
    }

    /** The region of the given spans around a centre; 360 degrees or more of longitude is all of it. */
    static LatLngBounds boundsAround(double latitude, double longitude, double latitudeSpan, double longitudeSpan) {
        LatLng southwest;
        LatLng northeast;
        if (longitudeSpan >= 360.0) {
            southwest = new LatLng(latitude - latitudeSpan / 2, -180.0);
            northeast = new LatLng(latitude + latitudeSpan / 2, Math.nextDown(180.0));
        } else {
            southwest = new LatLng(latitude - latitudeSpan / 2, longitude - longitudeSpan / 2);
            northeast = new LatLng(latitude + latitudeSpan / 2, longitude + longitudeSpan / 2);
        }
        return new LatLngBounds(southwest, northeast);
    }
}
