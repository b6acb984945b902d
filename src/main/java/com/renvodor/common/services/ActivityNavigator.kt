/*
 * Starts screens and shows profile and dialog views for whichever activity was last passed to
 * setActivity, which must be called first. goBack and startActivity post their work to that
 * activity's UI thread and do nothing while no activity is set. showUserProfile and showDialog run
 * on the calling thread and throw if no activity is set.
 */
package com.renvodor.common.services

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.userprofile.ui.UserProfileMainFragment
import com.renvodor.base.user.UserInfo
import com.renvodor.dialogues.activities.DialogActivity
import com.renvodor.dialogues.dataObjects.Dialog
import java.io.Serializable

class ActivityNavigator{

    internal var activity : AppCompatActivity? = null

    fun setActivity(newActivity : AppCompatActivity){
        this.activity = newActivity
    }

    fun goBack(){
        activity?.runOnUiThread{
            activity!!.onBackPressed()
        }
    }

    fun startActivity(cls: Class<*>, extras: Map<String, Any?>? = null, flags : List<Int>? = null) {
        activity?.runOnUiThread {
            val intent = Intent(activity?.baseContext, cls)
            if (extras != null)
                for (key in extras.keys)
                    // Each value is cast to Serializable, so every value must implement it; a null
                    // value makes the cast throw, and the activity is then not started.
                    intent.putExtra(key, extras[key] as Serializable)

            if (flags != null && flags.isNotEmpty()) {
                for (flag in flags) {
                    intent.addFlags(flag)
                }
            }

            activity?.startActivity(intent)
        }
    }

    fun showUserProfile(userInfo: UserInfo){
        val profileFragment = UserProfileMainFragment()
        val bundle = Bundle()
        bundle.putSerializable("userInfo", userInfo)
        profileFragment.arguments = bundle
        profileFragment.show(activity!!.supportFragmentManager, "User Profile")
    }

    fun showDialog(dialog: Dialog){
        val intent = Intent(activity, DialogActivity::class.java)
        intent.putExtra("dialog", dialog)
        activity!!.startActivity(intent)
    }

}
