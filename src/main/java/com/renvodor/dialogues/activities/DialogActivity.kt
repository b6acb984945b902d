/*
 * Shows one conversation passed in through the launching intent: onCreate reads the Dialog extra,
 * builds a DialogViewModel around it and binds that model and its message adapter to a reversed
 * list. The lifecycle callbacks forward pause, resume and destroy to the shared rewarded-video
 * service. Each resume also registers this activity with the launcher and display services before
 * notifying the view model.
 */
package com.renvodor.dialogues.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ChatDialogBinding
import com.renvodor.R
import com.renvodor.base.createLocalizedContext
import com.renvodor.common.services.LanguageService
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.dialogues.viewModels.DialogViewModel

class DialogActivity : AppCompatActivity() {

    private val services : ServiceProvider = ServiceLocator.getServiceProvider()
    private val languageService : LanguageService = services.languageService
    private var binding: ChatDialogBinding? = null
    private lateinit var viewModel: DialogViewModel

    // Wraps the base context so that the app's selected locale is applied.
    override fun attachBaseContext(newBase: Context?) {
        // Property initializers run during construction, so languageService is already set when
        // the framework calls this.
        super.attachBaseContext(newBase?.createLocalizedContext(languageService.currentLocale))
    }

    fun scrollToTop() {
        // Throws if called before onCreate. Position 0 is laid out at the bottom edge because the
        // layout is reversed.
        binding!!.messagesRecycler.scrollToPosition(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_dialog)

        // The launching intent must carry a Dialog under the key "dialog"; a missing extras bundle
        // or a value of another type throws here.
        val dialog = this@DialogActivity.intent.extras!!.getSerializable("dialog") as Dialog

        viewModel = DialogViewModel(dialog, services, this@DialogActivity)
        binding!!.setViewModel(viewModel)

        val layoutManager = LinearLayoutManager(baseContext, RecyclerView.VERTICAL, true)
        layoutManager.setStackFromEnd(true)
        layoutManager.setReverseLayout(true)
        binding!!.messagesRecycler.setLayoutManager(layoutManager)

        binding!!.messagesRecycler.setAdapter(viewModel.messageAdapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.unregister()
        services.rewardedVideoService.destroy(this)
    }

    override fun onPause() {
        super.onPause()
        services.rewardedVideoService.pause(this)
    }

    override fun onResume() {
        super.onResume()
        services.rewardedVideoService.resume(this)
        services.activityLauncher.setActivity(this)
        services.displayManager.setActivity(this)
        viewModel.onResume()
    }
}
