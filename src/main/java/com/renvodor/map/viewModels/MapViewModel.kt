package com.renvodor.map.viewModels

import app.map.cluster.ClusterMapManager
import app.location.LocationProvider
import app.location.LocationViewModelFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.renvodor.api.dtos.LatLngBoundsDto
import com.renvodor.api.dtos.UserLocationDto
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toLocalLatLng
import com.renvodor.common.services.contracts.ServiceProvider
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class MapViewModel(
    private val mapDecorator: ClusterMapManager,
    private val locationService: LocationProvider,
    private val appServices: ServiceProvider,
    private val coroutineScope: CoroutineScope
) {
    private val configStore = appServices.userConfigManager

    // kept in memory only
    private val viewModelsByGuid = mutableMapOf<String, UserOnMapViewModel>()

    init {

        // If loading the config fails, the camera is left where it is.
        val result = configStore.loadUserConfig(UserInfoHolder.INSTANCE.guid)
        if (!result.isFailure) {
            val config = result.value
            if (config.lastViewedBounds != null) {
                mapDecorator.moveCameraToBounds(config.lastViewedBounds!!)
            } else if (UserInfoHolder.INSTANCE.lastLocation != null) {
                //if we don't have an old viewport, but we have a location, use that
                mapDecorator.moveCameraToLocation(UserInfoHolder.INSTANCE.lastLocation!!)
            }
        }

        mapDecorator.enableClustering()
        // Each time the camera settles, the visible bounds are saved and the users inside them are
        // fetched again.
        mapDecorator.setCameraIdleCallback { handleBounds(it) }
    }

    private fun handleBounds(bounds: LatLngBounds) {
        val dto = LatLngBoundsDto(bounds.northeast.toLocalLatLng(), bounds.southwest.toLocalLatLng())
        // The bounds are saved before the lookup starts, so they are stored even if the lookup
        // fails.
        configStore.saveUserConfig(UserInfoHolder.INSTANCE, bounds = dto)

        coroutineScope.launch {
            val result = locationService.findUserLocationsInBounds(dto)

            // A failed lookup is dropped; the markers already on the map stay as they are.
            if (!result.isFailure) {
                handleDtosAsync(result.value)
            }
        }
    }

    private fun handleDtosAsync(dtos: List<UserLocationDto>) {
        coroutineScope.launch {
            // We'll use the result of this job, to only continue when all view models have been created;
            // as a child of this coroutine it is cancelled with the map's scope
            val createViewModelsJob = Job(coroutineContext[Job])
            // However (!), we're going to collect them in a synchronized list because
            // they could potentially asynchronously be created
            val modelsToBeMapped = Collections.synchronizedList(mutableListOf<UserOnMapViewModel>())

            for (dto in dtos) {
                // Passing createViewModelsJob as context makes each per-dto coroutine its child,
                // so the joins below can wait for them all.
                coroutineScope.launch(createViewModelsJob) {

                    // A user already on the map is updated in place and never added to the map a
                    // second time.
                    if (dto.userGuid in viewModelsByGuid) {
                        val vm = viewModelsByGuid[dto.userGuid]!!
                        // The location is replaced only when its guid changed.
                        if (vm.location.guid != dto.guid) {
                            //set the updated location
                            vm.updateLocation(dto)
                        }
                    } else {
                        //not on the map yet: create a view model and queue it so all are added at once
                        val vm = LocationViewModelFactory().createLocationViewModel(
                            mapDecorator,
                            dto,
                            appServices,
                            coroutineScope
                        )
                        // Registering the view model here makes later camera moves treat this user
                        // as already shown.
                        viewModelsByGuid[dto.userGuid] = vm
                        modelsToBeMapped.add(vm)
                    }
                }
            }
            //now we'll wait for all children view model creations jobs to finish
            for (child in createViewModelsJob.children) {
                child.join()
            }
            // done with it, so this coroutine can complete
            createViewModelsJob.complete()

            //add all new points at the same time
            if (!modelsToBeMapped.isEmpty()) {
                // New markers go to the map in a single call per batch, and an empty batch is
                // skipped.
                mapDecorator.addItems(modelsToBeMapped)
            }
        }
    }
}
