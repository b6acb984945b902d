/*
 * A single shared listener marks the clicked item and then returns true, which tells the cluster
 * manager the click is consumed so its default marker handling does not run.
 */
package app.map.cluster

import com.google.maps.android.clustering.ClusterManager
import com.renvodor.map.viewModels.UserOnMapViewModel

/**
 * Forwards a click on a cluster item to its view model.
 */
object MarkerClickForwarder: ClusterManager.OnClusterItemClickListener<UserOnMapViewModel> {

    override fun onClusterItemClick(item: UserOnMapViewModel): Boolean {


        /** Set the item to clicked no matter what */
        item.onMarkerClicked()


        // Returns true for every item, after onMarkerClicked has run.
        return true
    }


}
