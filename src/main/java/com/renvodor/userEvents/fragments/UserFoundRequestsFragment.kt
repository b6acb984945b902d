/*
 * Shows the found requests in a vertical RecyclerView dialog, with the adapter and the bindings
 * supplied by FoundRequestsViewModel. Each created view starts a new EventsCoroutineScope and
 * hands it to the view model. onDestroy cancels that scope and unregisters the view model, and
 * every resume reloads the events.
 */
package com.renvodor.userEvents.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.ViewIds
import app.ui.binding.FoundRequestsBinding
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userEvents.viewModelCreators.FoundRequestItemViewModelCreator
import com.renvodor.userEvents.viewModels.FoundRequestsViewModel

class UserFoundRequestsFragment : AppCompatDialogFragment() {
    private lateinit var foundRequestsViewModel: FoundRequestsViewModel
    private lateinit var eventsCoroutineScope: EventsCoroutineScope
    private val services: ServiceProvider = ServiceLocator.getServiceProvider()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        eventsCoroutineScope = EventsCoroutineScope()
        // The scope must be started before the view model receives it, since its context reads the
        // lateinit job.
        eventsCoroutineScope.start()
        val binding = FoundRequestsBinding.inflate(inflater, container, false)
        binding.root.findViewById<RecyclerView>(ViewIds.recyclerViewUserEvents).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        foundRequestsViewModel = FoundRequestsViewModel(
            services,
            activity!!,
            FoundRequestItemViewModelCreator(services),
            eventsCoroutineScope
        )
        binding.viewModel = foundRequestsViewModel
        binding.root.findViewById<RecyclerView>(ViewIds.recyclerViewUserEvents).adapter = foundRequestsViewModel.adapter
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        eventsCoroutineScope.cancel()
        foundRequestsViewModel.unregister()
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume after onCreateView, so the list loads each time the
        // dialog comes back to the foreground.
        foundRequestsViewModel.refreshEvents()
    }
}
