// Stand-in for the Google Maps SDK's CameraUpdate: a camera move, worked out as the region the map
// will show afterwards.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }

    LatLng targetOr(LatLng centre) {
        return target != null ? target : centre;
    }

    LatLngBounds visibleBoundsOn(GoogleMap map) {
        if (bounds == null) {
            LatLngBounds current = map.visibleBounds();
            return GoogleMap.boundsAround(target.latitude, target.longitude,
                    GoogleMap.latitudeSpan(current), GoogleMap.longitudeSpan(current));
        }
        if (padding <= 0) {
            return bounds;
        }
        // The bounds fill the map less the padding, so the whole map shows a little more.
        int width = map.widthPixels();
        int height = map.heightPixels();
        // Each span grows only by its own padding ratio, whereas the SDK fits the bounds at one
        // zoom to the view's shape and so usually shows more along one axis.
        double widen = width > 2 * padding ? width / (double) (width - 2 * padding) : 1.0;
        double heighten = height > 2 * padding ? height / (double) (height - 2 * padding) : 1.0;
        LatLng centre = GoogleMap.centreOf(bounds);
        return GoogleMap.boundsAround(centre.latitude, centre.longitude,
                GoogleMap.latitudeSpan(bounds) * heighten, GoogleMap.longitudeSpan(bounds) * widen);
    }
}
