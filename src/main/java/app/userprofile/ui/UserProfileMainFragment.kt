/*
 * Hosts the user profile screen as a dialog fragment. It binds a UserProfileMainViewModel, loads a
 * banner ad and routes activity results to callbacks keyed by request code. The view model
 * receives this fragment as its ActivityResultHandler, so it can launch intents through
 * launchIntentForResult and register a callback for the same code, which onActivityResult then
 * looks up. The profile comes from the "userInfo" argument, or from UserInfoHolder.INSTANCE when
 * that is missing. onResume reloads the profile only when the view model's ownProfile flag is set.
 */
package app.userprofile.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment

import app.ui.binding.ProfileMainBinding
import app.common.Logger

import com.google.android.gms.ads.AdRequest
import com.renvodor.R
import com.renvodor.base.ActivityResultHandler
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import com.renvodor.userProfile.viewModels.UserProfileMainViewModel

import java.util.LinkedHashMap

class UserProfileMainFragment : AppCompatDialogFragment(), ActivityResultHandler {

    /**
     * Registering a code again replaces its earlier callback. Entries are never removed, so a
     * callback runs for every result carrying its code.
     */
    private val callbacks: MutableMap<Int, (Int, Int, Intent?) -> Unit> = LinkedHashMap()
    override fun launchIntentForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    private lateinit var userProfileMainViewModel: UserProfileMainViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The safe calls leave animations unchanged when there is no dialog, for example when the
        // fragment is embedded.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation

    }

    override fun registerResultCallback(code: Int, callback: (Int, Int, Intent?) -> Unit){
        callbacks[code] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callback = callbacks[requestCode]
        if (callback != null) {
            callback(requestCode, resultCode, data)
        }
        else {
            // Results with no registered code are only logged, not handled.
            Logger.log("Callback for code $requestCode is null")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val binding = ProfileMainBinding.inflate(inflater, container, false)

        // A missing argument and one that is not a UserInfo both fall back to the shared holder.
        var userInfo = arguments?.getSerializable("userInfo") as? UserInfo
        if (userInfo == null) userInfo = UserInfoHolder.INSTANCE

        val appServices = ServiceLocator.getServiceProvider()
        // Throws if the fragment is not attached to an activity when its view is created.
        val hostActivity = activity!!
        userProfileMainViewModel = UserProfileMainViewModel(userInfo, appServices, this, hostActivity)
        binding.viewModel = userProfileMainViewModel
        val adRequest = AdRequest.Builder().build()
        binding.adView.loadAd(adRequest)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The lateinit view model is assigned in onCreateView, which runs before onResume.
        if (userProfileMainViewModel.ownProfile)
            userProfileMainViewModel.refreshProfile()
    }
}
