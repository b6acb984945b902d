package app.map.cluster

import c.a.b.a.a.d_2
import com.renvodor.map.viewModels.UserOnMapViewModel

/**
 * Forwards a click on a cluster item to its view model.
 */
object MarkerClearFilter: d_2.d_3<UserOnMapViewModel> {

    override fun a(item: UserOnMapViewModel): Boolean {


        /** Set the item to clicked no matter what */
        item.onMarkerClicked()


        // Returns true for every item, after onMarkerClicked has run.
        return true
    }


}
