/*
 * Combines the device's own location from the fused location client with users' stored locations
 * from LocationDataAccess. Both device methods first check that fine-location permission is
 * granted; without it they return silently, with no callback and no error. The three suspend
 * methods pass through to the data-access layer and return its Outcome unchanged.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import app.common.result.Outcome
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.renvodor.api.dataAccess.LocationDataAccess
import com.renvodor.api.dtos.LatLngBoundsDto
import com.renvodor.api.dtos.UserLocationDto

class LocationProvider constructor(private val fusedLocationProviderClient: FusedLocationProviderClient,
                                    private val context: Context, private val locationDataAccess: LocationDataAccess){

    fun requestLocationUpdates (request: LocationRequest, callback: LocationCallback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
                // Updates are delivered on the main looper, so the callback runs on the UI thread.
                this.fusedLocationProviderClient.requestLocationUpdates(request, callback, Looper.getMainLooper());
            }
    }

    fun getLastLocation(func:(location:Location)->Unit){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            // LocationSuccessListener drops a null result, so func runs only when the client has a
            // cached last location.
            this.fusedLocationProviderClient.lastLocation.addOnSuccessListener(LocationSuccessListener(func));
        }
    }

    suspend fun findUserLocation(userGuid:String): Outcome<UserLocationDto> {
        return locationDataAccess.getUserLastLocation(userGuid);
    }

    suspend fun findUserLocationsInBounds(dto: LatLngBoundsDto): Outcome<List<UserLocationDto>> {
        return locationDataAccess.getUserLocationsWithinBounds(dto);
    }

    suspend fun saveUserLocation(dto: UserLocationDto): Outcome<UserLocationDto> {
        return locationDataAccess.saveUserLocationAsync(dto);
    }
}
