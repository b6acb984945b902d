package app.map.cluster

import android.content.Context
import c.a.b.a.a.b.f
import c.a.b.a.a.d_2
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions
import com.renvodor.map.viewModels.UserOnMapViewModel

class ClusterRenderer(private val manager: ClusterMapManager, context: Context, map: GoogleMap, clusterManager: d_2<UserOnMapViewModel>): f<UserOnMapViewModel>(context,map, clusterManager) {

    override fun a(item: UserOnMapViewModel?, markerOptions: MarkerOptions?) {

        // The base behaviour runs first. Info is then loaded only for non-null items whose options
        // lie in the visible region.
        super.a(item, markerOptions)


        if(markerOptions != null && item != null) {
            if (manager.isMarkerInView(markerOptions = markerOptions)){
                item.loadInfo()
            }
        }
    }
}
