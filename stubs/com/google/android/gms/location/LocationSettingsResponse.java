// Stand-in for Play services location's LocationSettingsResponse: the answer of a successful
// settings check (the settings are satisfied).
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
