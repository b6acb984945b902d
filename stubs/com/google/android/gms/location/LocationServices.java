// Stand-in for Play services location's LocationServices: hands out the settings client and the
// fused location client, both of which work on the device's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
