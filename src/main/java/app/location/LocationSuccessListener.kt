/*
 * Adapts a Kotlin lambda to a Play services success listener, calling it only when the reported
 * location is not null.
 */
package app.location

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

internal class LocationSuccessListener(private val callback:(result:Location)->Unit):
    OnSuccessListener<Location> {
    override fun onSuccess(location:Location?) {
        if(location!=null) {
            callback(location)
        }
    }
}
