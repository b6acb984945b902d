/*
 * Shows the list of conversation previews. onCreateView builds the view model and attaches its
 * adapter to a vertical list. Each resume hands the view model the empty-state text view and
 * refreshes the previews, then in the background registers the app instance and requests a
 * Firebase token.
 */
package com.renvodor.dialogues.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.media.ViewIds
import app.ui.binding.FragmentDialoguesBinding
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.viewModels.DialoguesMainViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DialoguesMainFragment : AppCompatDialogFragment() {

    /**
     * Lets onResume tell the first refresh apart from later ones.
     */
    private var firstResume = true
    private val services: ServiceProvider = ServiceLocator.getServiceProvider()
    private lateinit var viewModel: DialoguesMainViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val binding = FragmentDialoguesBinding.inflate(inflater, container, false)

        // Needs the fragment to be attached to an activity.
        viewModel = DialoguesMainViewModel(services, activity!!)

        binding.recyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        binding.recyclerView.setAdapter(viewModel.adapter)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.unregister()
    }

    override fun onResume() {
        super.onResume()

        val emptyDialoguesTextView = requireView().findViewById<TextView>(ViewIds.textViewEmptyDialogues)
        viewModel.emptyDialoguesTextView = emptyDialoguesTextView

        // Passes false on the first resume and true on each later one.
        viewModel.refreshPreviewsAsync(!firstResume)

        firstResume = false

        // Launched on every resume in GlobalScope, so it is not cancelled when the fragment is
        // destroyed.
        GlobalScope.launch {
            services.applicationInstanceService.registerAppIfNeeded()
            services.applicationInstanceService.requestFirebaseToken()
        }
    }

    override fun onDestroyView() = super.onDestroyView()
}
