/*
 * Drives one full start-up for a given name and leaves screenshots and printed texts to inspect.
 * It relies on AppTest's reset and helpers for everything on the device side.
 */
package com.renvodor

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.ProgressBar
import com.firebase.ui.auth.SignInActivity
import com.renvodor.logon.activities.SplashScreenActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): `mvn -q test -Dtest=StartApp -Dname=Ann`.
 * The backend stand-in runs in this JVM and the app finds it through the server_url setting
 * (AppTest). The app starts as Android starts the manifest's launcher; the device's part is done
 * for it (location permission granted and GPS on by AppTest, a device location set here) and the
 * user's part (the sign-in screen filled in with the name given); then the app goes on by itself
 * to the main screen. A PNG of each screen shown is written to target/ and its visible texts are
 * printed. Not a test: surefire runs it only when asked for by name (-Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp : AppTest() {

    @Test
    fun start() {
        val name = System.getProperty("name") ?: "Ann"
        // Keeps only lowercase ASCII letters and digits for the address's local part: "Jo 7" gives
        // "jo7", and a name with none of these falls back to "user".
        val email = name.lowercase().filter { it in 'a'..'z' || it in '0'..'9' }.ifEmpty { "user" } + "@example.org"
        // Set before launch, so the device already has a fix when the app starts.
        setDeviceLocation(52.52, 13.40)

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.renvodor", SplashScreenActivity::class.java.name)
        // Built with the launcher intent rather than a bare one, so the splash gets the same
        // action and category as a real launch.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        show(splash, "splash")

        onSignInScreen(splash) {
            fillIn(name, email)
            show(this, "sign-in")
            findViewById<Button>(SignInActivity.SIGN_IN_BUTTON_ID)!!.performClick()
        }

        val main = openMainScreen()
        // Done when some visible text contains the name and no progress bar is still shown, so the
        // screenshot shows the loaded tab.
        waitFor("$name on the profile tab, loaded") {
            visibleTexts(main.window.decorView).any { name in it } &&
                main.window.decorView.allViews().none { it is ProgressBar && it.isShown }
        }
        show(main, "main")
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        // createBitmap throws on a zero size, so a view that has not been laid out still gets a 1
        // by 1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and each run overwrites the file for the
        // same screen name.
        val file = File("target", "screen-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.simpleName}: ${file.path}")
        visibleTexts(root).filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
