/*
 * Shows one found request in a dialog with a map. The fragment builds an EventViewModel from the
 * request and user info passed in its arguments and binds it to the layout. Once the map has
 * loaded, it hands the view model a map decorator. Each fragment lifecycle callback is passed on
 * to the MapView inside SafeRunner.run, after the matching super call.
 */
package com.renvodor.userEvents.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import app.ui.binding.FoundRequestDetailsBinding
import app.common.SafeRunner
import app.map.cluster.ClusterMapManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toUserFoundRequest
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userEvents.viewModels.EventViewModel

class UserFoundRequestDetailFragment : AppCompatDialogFragment(), OnMapReadyCallback {
    private val services: ServiceProvider = ServiceLocator.getServiceProvider()
    private lateinit var mapView: MapView
    private var googleMap: GoogleMap? = null
    private lateinit var foundRequestDetailViewModel: EventViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FoundRequestDetailsBinding.inflate(inflater, container, false)
        // If the userInfo argument is missing or is not a UserInfo, the current UserInfoHolder
        // instance is used instead.
        val userInfo = arguments?.getSerializable("userInfo") as? UserInfo ?: UserInfoHolder.INSTANCE
        // The eventDetailsDto argument is required: a missing or differently typed value makes
        // this cast throw.
        val userFoundRequestDto = arguments?.getSerializable("eventDetailsDto") as UserFoundRequestDto
        mapView = binding.mapView
        foundRequestDetailViewModel = EventViewModel(
            userFoundRequestDto.toUserFoundRequest(),
            userInfo,
            services
        )
        binding.viewModel = foundRequestDetailViewModel
        // The map is requested before mapView.onCreate runs, and onMapReady is called back later.
        mapView.getMapAsync(this)
        SafeRunner.run { mapView.onCreate(savedInstanceState) }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        SafeRunner.run { mapView.onDestroy() }
    }

    override fun onResume() {
        super.onResume()
        SafeRunner.run { mapView.onResume() }
    }

    override fun onPause() {
        super.onPause()
        SafeRunner.run { mapView.onPause() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        SafeRunner.run { mapView.onSaveInstanceState(outState) }
    }

    override fun onStart() {
        super.onStart()
        SafeRunner.run { mapView.onStart() }
    }

    override fun onStop() {
        super.onStop()
        SafeRunner.run { mapView.onStop() }
    }

    /**
     * This is the only place the view model gets its map decorator, so the map stays undecorated
     * until the map has loaded.
     */
    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        // This needs a non-null map and an attached activity, because both the !! and the cast
        // throw otherwise.
        foundRequestDetailViewModel.setMapDecorator(ClusterMapManager(googleMap!!, activity as Activity))
    }
}
