/*
 * Checks that Robolectric's application is the app's own singleton and that launching the splash
 * screen shows its top progress bar.
 */
package com.renvodor

import android.view.View
import org.robolectric.RuntimeEnvironment
import app.media.ViewIds
import com.renvodor.base.App
import com.renvodor.logon.activities.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsAndShowsTheSplashScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.INSTANCE)

        // setup drives the activity through create, start and resume, so the view is laid out when
        // its visibility is read.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

        assertEquals(View.VISIBLE, splash.findViewById<View>(ViewIds.top_progress_bar).visibility)
    }
}
