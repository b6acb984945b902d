/*
 * Shows users on a Google map, either grouped by the cluster library or as plain markers, and
 * moves the camera. Cluster items go into a ClusterManager that draws through ClusterRenderer.
 * Plain markers from addMarker are kept in a separate map keyed by user guid. Map changes are
 * posted with activity.runOnUiThread, but cluster items are looked up on the calling thread. When
 * the camera stops moving, the library reclusters, the caller gets the visible bounds, and each
 * item marker in view calls loadInfo. ClusterRenderer calls isMarkerInView in the same way for
 * items as they are drawn.
 */
package app.map.cluster

import android.app.Activity
import android.graphics.Bitmap
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.renvodor.api.dtos.LatLng
import com.renvodor.api.dtos.LatLngBoundsDto
import com.renvodor.common.converters.toGoogleLatLng
import com.renvodor.map.viewModels.UserOnMapViewModel

/**
 * Manages map behaviors that make use of the google map cluster library
 *
 * **/
class ClusterMapManager(private val map: GoogleMap, private val activity: Activity) {

    /**
     * Uses the activity as its context and shares the same map with the renderer below.
     */
    private val clusterManager: ClusterManager<UserOnMapViewModel> = ClusterManager<UserOnMapViewModel>(activity,map)

    /**
     * The renderer gets this manager so it can call isMarkerInView while it draws items.
     */
    private var renderer: DefaultClusterRenderer<UserOnMapViewModel> = ClusterRenderer(this, activity, map, clusterManager)

    private val minClusterSize = 5

    private val markers = mutableMapOf<String, Marker>()


    private val iconSize = 100

    init {
        // Any group of two or more nearby items is drawn as one cluster marker, not as single
        // markers.
        renderer.setMinClusterSize(2)
        // Set in init so the first cluster() call in addItems already draws through
        // ClusterRenderer.
        clusterManager.setRenderer(renderer)
    }

    fun addItems(vms: List<UserOnMapViewModel>) {

        activity.runOnUiThread() {

            clusterManager.addItems(vms)
            // addItems only stores the items; cluster() redraws the map from them.
            clusterManager.cluster()


        }
    }



   fun setMarkerIcon(userGuid: String, bitmap: Bitmap) {
       // Scales to a 100 by 100 square on the calling thread without keeping the aspect ratio, so
       // a 200 by 100 image is squeezed horizontally.
       val scaledBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false)

       activity.runOnUiThread {

           // Reads only markers made by addMarker, so addMarker must have run for this guid first.
           markers[userGuid]!!.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap))

       }
    }

    fun addMarker(latLng: LatLng, userGuid: String){

        activity.runOnUiThread {

            val transientMarker = MarkerOptions()

            transientMarker.position(latLng.toGoogleLatLng())
            // Added straight to the map, outside the cluster manager, so these markers are never
            // grouped.
            val marker = map.addMarker(transientMarker)

            // The tag carries the guid so code that gets this Marker back can tell which user it
            // is.
            marker.setTag(userGuid)


            //add to markers map
            markers[userGuid] = marker


        }



    }

    fun setItemPosition(userGuid: String, latLng: LatLng) {
        // The lookup runs on the calling thread. If no item has this userGuid, nothing happens.
        val item : UserOnMapViewModel? = clusterManager.algorithm
            .items
            .firstOrNull{ it.userGuid == userGuid }

        if (item != null) {

            activity.runOnUiThread() {

                // getMarker gives null while the item is drawn inside a cluster, and ?. then skips
                // the move.
                renderer.getMarker(item)?.position = latLng.toGoogleLatLng()

            }
        }


    }

    fun setItemIcon(userGuid: String, bitmap: Bitmap) {

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false)

        val item : UserOnMapViewModel? = clusterManager.algorithm
            .items
            .firstOrNull{ it.userGuid == userGuid }

        if (item != null) {

            activity.runOnUiThread {

                val marker = renderer.getMarker(item)

                // Only a marker the renderer has drawn and that is visible gets the new icon.
                if(marker != null && marker.isVisible) {

                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap))

                }
            }
        }
    }

    fun moveCameraToBounds(bounds: LatLngBoundsDto) {

        // Padding 0 lets the bounds reach the edges of the map view.
        val update = CameraUpdateFactory.newLatLngBounds(LatLngBounds(bounds.southwest.toGoogleLatLng(), bounds.norhteast.toGoogleLatLng()), 0)


        moveCamera(update)
    }

    fun moveCameraToLocation(location: LatLng) {

        val update = CameraUpdateFactory.newLatLng(location.toGoogleLatLng())


        moveCamera(update)
    }

    fun zoomToMarkers(padding: Int){

        val builder = LatLngBounds.builder()

        // Takes only markers made by addMarker, not cluster items; with none,
        // LatLngBounds.Builder.build throws IllegalStateException.
        for(entry in markers.entries) {
            builder.include(entry.value.position)
        }


        val bounds = builder.build()

        moveCameraToBounds(bounds, padding)
    }

    fun enableClustering() {

        // Map marker clicks go to the cluster manager, which passes single-item clicks to
        // MarkerClickForwarder.
        map.setOnMarkerClickListener(clusterManager)

        clusterManager.setOnClusterItemClickListener(MarkerClickForwarder)
    }

    fun setCameraIdleCallback(func: (LatLngBounds) -> Unit) {

        // Replaces any earlier idle listener on this map.
        map.setOnCameraIdleListener(GoogleMap.OnCameraIdleListener {
           // Runs first so the library reclusters for the new zoom before the visible markers are
           // read below.
           clusterManager.onCameraIdle()
            val bounds = map.projection?.visibleRegion?.latLngBounds

            if(bounds != null) {
                func(bounds )
                updateVisibleMarkers()

            }



        })
    }

    private fun updateVisibleMarkers() {
        // Covers only single-item markers; getClusterItem gives null for any marker it does not
        // map to an item.
        for(marker in clusterManager.markerCollection.markers) {

            if (isMarkerInView(marker = marker)) {

                renderer.getClusterItem(marker)?.loadInfo()

            }
        }
    }

    private fun moveCameraToBounds(bounds: LatLngBounds, padding: Int) {

        val update = CameraUpdateFactory.newLatLngBounds(bounds, padding)


        moveCamera(update)
    }
    private fun moveCamera(update: CameraUpdate) {
        map.moveCamera(update)
    }

    /**
     * A marker is checked first; options count only when marker is null. Invisible input, or both
     * null, returns false.
     */
    internal fun isMarkerInView(markerOptions: MarkerOptions? = null, marker: Marker? = null): Boolean {

        if(marker != null) {
            when(marker.isVisible){
                true -> {

                    val latLng = marker.position

                    return isLatLngInView(latLng)

                }
                else -> return false
            }

        }else{
            if(markerOptions != null ){

                when(markerOptions.isVisible){

                    true -> {

                        val latLng = markerOptions.position

                        return isLatLngInView(latLng)

                    }
                    else -> return false
                }
            }
            else{
                return false
            }
        }
    }

    private fun isLatLngInView(latLng: com.google.android.gms.maps.model.LatLng): Boolean {
        // Returns false when the projection or its visible region is not available.
        return map.projection?.visibleRegion?.latLngBounds?.contains(latLng) ?: false
    }
}
