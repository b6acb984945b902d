// Stand-in for the Google Maps SDK's BitmapDescriptor: the image a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** For the host: the image itself. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
