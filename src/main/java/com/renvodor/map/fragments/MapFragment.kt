/*
 * Hosts a Google MapView in a dialog fragment and forwards each lifecycle callback to the view
 * through SafeRunner.run. onCreateView inflates the layout, starts a fresh MapCoroutineScope and
 * requests the map asynchronously. Once onMapReady delivers the GoogleMap, it builds a
 * MapViewModel around a ClusterMapManager and shares the scope with it. onDestroy cancels that
 * scope, so coroutines launched by the view model are cancelled with the fragment.
 */
package com.renvodor.map.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import app.common.SafeRunner
import app.map.cluster.ClusterMapManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.renvodor.R
import com.renvodor.common.services.ServiceLocator
import com.renvodor.map.viewModels.MapViewModel

class MapFragment : AppCompatDialogFragment(), OnMapReadyCallback {
    private var googleMap: GoogleMap? = null
    private lateinit var mapView: MapView
    private lateinit var mapViewModel: MapViewModel
    private lateinit var mapCoroutineScope: MapCoroutineScope

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_map_main, container, false)
        // The scope is started before getMapAsync, so its job already exists when onMapReady hands
        // the scope to the view model.
        mapCoroutineScope = MapCoroutineScope().also { it.start() }
        mapView = view!!.findViewById<View>(R.id.googleMapView) as MapView
        mapView.getMapAsync(this)
        SafeRunner.run { mapView.onCreate(savedInstanceState) }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the shared scope's job also cancels the coroutines the view model launched on
        // it.
        mapCoroutineScope.cancel()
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

    override fun onMapReady(googleMap: GoogleMap?) {
        this.googleMap = googleMap
        val services = ServiceLocator.getServiceProvider()
        // googleMap!! throws if the callback delivers null, and the cast of activity to Activity
        // assumes the fragment is still attached.
        mapViewModel = MapViewModel(
            mapDecorator = ClusterMapManager(this.googleMap!!, activity as Activity),
            locationService = services.locationService,
            appServices = services,
            coroutineScope = mapCoroutineScope
        )
    }
}
