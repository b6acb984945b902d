/*
 * Bottom-navigation listener that passes the selected menu item's id to the holder activity's
 * navigator, which shows the matching fragment.
 */
package com.renvodor.mainHolder.activities

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView

class NavigationItemListener(private val activity: MainFragmentHolderActivity) :
    BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        MainFragmentHolderActivity.getNavigator(activity).showFragment(item.itemId)
        // Returning true marks the tapped item as selected in the bar.
        return true
    }

}
