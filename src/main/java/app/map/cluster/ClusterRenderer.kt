/*
 * Draws cluster items like the default renderer, but first asks the owning ClusterMapManager
 * whether each new item marker is inside the visible map area. Items that are in view call
 * loadInfo while they are drawn.
 */
package app.map.cluster

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.renvodor.map.viewModels.UserOnMapViewModel

class ClusterRenderer(private val manager: ClusterMapManager, context: Context, map: GoogleMap, clusterManager: ClusterManager<UserOnMapViewModel>): DefaultClusterRenderer<UserOnMapViewModel>(context,map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: UserOnMapViewModel, markerOptions: MarkerOptions) {

        super.onBeforeClusterItemRendered(item, markerOptions)


        if(markerOptions != null && item != null) {
            // Marker options marked invisible give false, so their items load nothing here.
            if (manager.isMarkerInView(markerOptions = markerOptions)){
                item.loadInfo()
            }
        }
    }
}
