/*
 * Builds one UserOnMapViewModel per user location by passing the map manager, location, services
 * and coroutine scope straight to its constructor. The factory keeps no state of its own.
 */
package app.location

import app.map.cluster.ClusterMapManager
import com.renvodor.api.dtos.UserLocationDto
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.map.viewModels.UserOnMapViewModel
import kotlinx.coroutines.CoroutineScope

class LocationViewModelFactory {
    fun createLocationViewModel(mapDecorator: ClusterMapManager,
                                locationDto: UserLocationDto,
                                appServices: ServiceProvider,
                                coroutineScope: CoroutineScope):UserOnMapViewModel {
        return UserOnMapViewModel(mapDecorator, locationDto, appServices, coroutineScope);
    }
}
