/*
 * Shows app-wide UI against the activity last given to setActivity: confirmation, error and choice
 * dialogs, toasts, a progress bar, license notices, bottom-navigation badges and the main content
 * fragments. The badge methods instead use mainActivity and bottomNavigationMenu, which are set
 * only by setActivity with alsoMain true and by setBottomNavigationMenu. Calling a method before
 * the lateinit property it uses is set throws. showFragment records the shown id in
 * currentFragmentId, so re-selecting the current tab does nothing; it clears the back stack for
 * tabs and stacks other screens.
 */
package com.renvodor.common.services

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.media.ViewIds
import app.userprofile.ui.UserProfileMainFragment
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodor.R
import com.renvodor.dialogues.fragments.DialoguesMainFragment
import com.renvodor.map.fragments.MapFragment
import com.renvodor.userEvents.fragments.UserFoundRequestDetailFragment
import com.renvodor.userEvents.fragments.UserFoundRequestsFragment
import de.psdev.licensesdialog.LicensesDialog
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20
import de.psdev.licensesdialog.model.Notice
import de.psdev.licensesdialog.model.Notices
import java.io.Serializable

class MainUiController{

    /**
     * Id last handled by showFragment; -1 means none yet, so the first tab selection is never
     * skipped.
     */
    private var currentFragmentId = -1

    private lateinit var activity : AppCompatActivity
    private lateinit var bottomNavigationMenu: BottomNavigationView

    //is used for bottomNavigationItems only
    private lateinit var mainActivity : AppCompatActivity


    fun showConfirmDialog(textToDisplay: String, onPositiveClicked : () -> Unit){
        // On API 21 and up the dialog uses the Material alert theme, and older versions get the
        // builder's default; the negative button's empty handler only dismisses.
        val builder  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
        } else {
            AlertDialog.Builder(activity)
        }
        builder.setMessage(textToDisplay)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                onPositiveClicked()
            }
            .setNegativeButton(android.R.string.no) { _, _ -> }
            .show()
    }
    
    fun openPrivacyPolicy(){
        val intent = Intent(Intent.ACTION_VIEW, 
            Uri.parse("https://legal.example/view/notice"))
        activity.startActivity(intent)
    }

    fun showErrorDialog(text: String, onOk: (() -> Unit)?) {
        var builder  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
        } else {
            AlertDialog.Builder(activity)
        }
        // The builder is made on the calling thread but configured and shown on the UI thread, so
        // this can be called from background work; onOk may be null and runs only when OK is
        // pressed.
        activity.runOnUiThread {
            builder.setTitle("An error occurred")
                .setMessage(text)
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    onOk?.invoke()
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    fun setActivity(newActivity : AppCompatActivity, alsoMain: Boolean = false){
        activity = newActivity
        // mainActivity changes only when alsoMain is true, so later activities replace activity
        // without moving badge handling off the main one.
        if(alsoMain) mainActivity = newActivity
    }

    private val badgeTagPrefix = "badgeTag"

    fun addBadge(itemId: Int){
        // The tag is badgeTag followed by the item id; it marks the badge view so a repeat
        // addBadge for the same item returns early and removeBadge can find it.
        val tag = badgeTagPrefix + itemId.toString()
        val bottomNavigationItemView = bottomNavigationMenu.findViewById<BottomNavigationItemView>(itemId)
        //badge already added
        if (bottomNavigationItemView.findViewWithTag<View>(tag) != null) return

        val frameLayout = bottomNavigationItemView.getChildAt(0)
        val frameParams = frameLayout.layoutParams as FrameLayout.LayoutParams

        val inflater = LayoutInflater.from(mainActivity)
        val badge = inflater.inflate(R.layout.badge_layout, bottomNavigationMenu, false)
        badge.tag = tag
        val params = FrameLayout.LayoutParams(badge.layoutParams)
        params.gravity = Gravity.CENTER
        // Offsets come from the icon's frame: with height 24, top margin 8, width 24 and right
        // margin 0, the badge gets bottom margin 16 and left margin 12, shifting it up and right
        // from the centre.
        params.bottomMargin = frameParams.height - frameParams.topMargin
        params.leftMargin = frameParams.width / 2 - frameParams.rightMargin

        // Only attaching the view is posted to the UI thread; the lookup and inflation above run
        // on the caller's thread.
        mainActivity.runOnUiThread {
            bottomNavigationItemView.addView(badge, params)
        }
    }

    fun removeBadge(itemId: Int){
        val tag = badgeTagPrefix + itemId.toString()
        val bottomNavigationItemView = bottomNavigationMenu.findViewById<BottomNavigationItemView>(itemId)
        //no badge to remove
        if (bottomNavigationItemView.findViewWithTag<View>(tag) == null) return
        val badge = bottomNavigationItemView.findViewWithTag<View>(tag)
        mainActivity.runOnUiThread {
            bottomNavigationItemView.removeView(badge)
        }
    }

    fun setBottomNavigationMenu(toSet : BottomNavigationView) {
        bottomNavigationMenu = toSet
    }

    fun showProgress(blockInput : Boolean = false){
        // The progress bar may be absent from the layout; then only the touch blocking takes
        // effect.
        activity.runOnUiThread {
            val progressBar = activity.findViewById<ProgressBar>(ViewIds.top_progress_bar)
            progressBar?.visibility = View.VISIBLE
            if(blockInput)
                // FLAG_NOT_TOUCHABLE makes the window ignore touches until hideProgress clears it,
                // and hideProgress clears it even if it was never set.
                activity.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
        }
    }

    fun hideProgress(){
        activity.runOnUiThread {
            val progressBar = activity.findViewById<ProgressBar>(ViewIds.top_progress_bar)
            progressBar?.visibility = View.INVISIBLE
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    fun showSingleChoiceDialog(items: Array<CharSequence>, checkedItem: Int, title : String, positiveButtonText: String, onOkClickListener: (Int) -> Unit) {
        val builder = AlertDialog.Builder(activity)

        // chosenItem starts at checkedItem but not below 0: with checkedItem -1 no row is
        // pre-selected, yet pressing OK without tapping reports 0. Each tap overwrites it, and
        // only the positive button reports it.
        var chosenItem = checkedItem.coerceAtLeast(0)
        builder.setSingleChoiceItems(items, checkedItem)
        {
                _, newChoice -> chosenItem = newChoice
        }

        builder.setPositiveButton(positiveButtonText) {_, _ ->

            onOkClickListener(chosenItem)
        }
        builder.setTitle(title)
        builder.show()
    }

    fun showToast(text: String) {
        activity.runOnUiThread{
            Toast.makeText(activity.baseContext, text, Toast.LENGTH_LONG).show()
        }
    }

    fun showFragment(id: Int, arguments: Map<String, Any?>? = null){
        //the requested main tab is already shown
        if (currentFragmentId == id
            && (id == R.id.action_map
                    || id == R.id.action_chat
                    || id == R.id.action_profile
                    || id == R.id.action_events)
        ) {
            currentFragmentId = id
            return
        }

        val fragment =  when (id) {
            R.id.action_map -> MapFragment()
            R.id.action_chat -> DialoguesMainFragment()
            R.id.action_profile -> UserProfileMainFragment()
            R.id.action_events -> UserFoundRequestsFragment()

            // Id 101 is the only non-tab screen, and it is the one case pushed onto the back stack
            // below.
            101 -> UserFoundRequestDetailFragment()

            else -> throw Resources.NotFoundException("Fragment with number $id is not found")
        }

        // Each value is cast to Serializable, so a null value throws before any transaction
        // starts.
        if (arguments != null) {
            val bundle = Bundle()
            fragment.arguments = bundle
            for(key in arguments.keys)
                bundle.putSerializable(key, arguments[key] as Serializable)
        }

        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frameLayoutMainFragmentHolder, fragment)
        // Switching to a tab pops the whole back stack, so after map, then detail 101, then chat,
        // Back does not return to the detail; the detail screen itself is stacked so Back returns
        // to the screen before it.
        if (id == R.id.action_profile || id == R.id.action_chat || id == R.id.action_map || id == R.id.action_events) {
            activity.supportFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
        else {
            transaction.addToBackStack(null)
        }

        transaction.commit()

        currentFragmentId = id
    }

    /**
     * Lists the bundled libraries, each under Apache 2.0, in a dialog built on the current
     * activity, in the order they are added.
     */
    fun showLicenses(){
        val notices = Notices()
        notices.addNotice( Notice( "EventBus", "http://greenrobot.org", "Copyright 2012-2017 Markus Junginger, greenrobot", ApacheSoftwareLicense20()))
        notices.addNotice( Notice( "Gson", "https://github.com/google/gson","Copyright 2008 Google Inc.", ApacheSoftwareLicense20()))
        notices.addNotice( Notice( "joda-time-android", "https://github.com/dlew/joda-time-android", "", ApacheSoftwareLicense20()))
        notices.addNotice( Notice( "JetBrains", "https://github.com/Kotlin/kotlinx.coroutines", "Copyright 2016-2018 JetBrains s.r.o.", ApacheSoftwareLicense20()))
        notices.addNotice( Notice( "bumptech", "https://github.com/bumptech/glide", "Copyright 2012 Jake Wharton; Copyright 2011 The Android Open Source Project", ApacheSoftwareLicense20()))
        notices.addNotice( Notice( "LicensesDialog", "https://github.com/PSDev/LicensesDialog", "Copyright 2013-2017 Philip Schiffer", ApacheSoftwareLicense20()))
        notices.addNotice( Notice( "davemorrissey", "https://github.com/davemorrissey/subsampling-scale-image-view", "Copyright 2018 David Morrissey", ApacheSoftwareLicense20()))

        val builder = LicensesDialog.Builder(activity)
        builder.setNotices(notices)
        val dialog = builder.build()
        dialog.show()
    }

}
