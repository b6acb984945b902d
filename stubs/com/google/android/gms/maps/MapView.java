// Stand-in for the Google Maps SDK's MapView: a FrameLayout (so layouts can hold it) that owns one
// GoogleMap and hands it to getMapAsync callbacks on the main looper. It draws nothing; it keeps
// the camera across onSaveInstanceState / onCreate like the real view.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapView extends FrameLayout {

    private static final String CAMERA_STATE = "com.google.android.gms.maps.MapView.camera";

    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean shown;
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The callback gets the map on the main looper; the first hand-over is the map's first showing. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            callback.onMapReady(map);
            if (!shown) {
                shown = true;
                map.cameraSettled();
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_STATE);
        if (camera != null) {
            map.restoreVisibleBounds(new LatLngBounds(
                    new LatLng(camera[0], camera[1]), new LatLng(camera[2], camera[3])));
        }
    }

    /** Nothing is drawn, so there is nothing to start. */
    public void onStart() {
    }

    /** Nothing is drawn, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is drawn, so there is nothing to pause. */
    public void onPause() {
    }

    /** Nothing is drawn, so there is nothing to stop. */
    public void onStop() {
    }

    /** After this the map is handed to no more callbacks. */
    public void onDestroy() {
        destroyed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLngBounds bounds = map.visibleBounds();
        outState.putDoubleArray(CAMERA_STATE, new double[] {
                bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude});
    }
}
