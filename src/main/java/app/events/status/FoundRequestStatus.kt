/*
 * Builds five fixed status values, each pairing a numeric code with a colour and an icon taken
 * from application resources. All five are created together, in declaration order, when the
 * companion object first loads. Each one picks the two-argument or one-argument getColor by the
 * running API level. Equality and hashing combine code, colour and icon, so two statuses match
 * only when all three do.
 */
package app.events.status

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import com.renvodor.R
import com.renvodor.base.App

/**
 * Fixed set of five statuses (0 to 4), each with a colour and icon. The private constructor keeps
 * the companion's instances the only ones.
 */
class FoundRequestStatus private constructor(val status:Int, val color:Int, private val icon:Drawable) {
    /**
     * Kotlin runs these initialisers top to bottom, so app and resources are set before any status
     * is built from them.
     */
    companion object {
        /**
         * The companion initialises on first access, so App must be available before any status is
         * read.
         */
        private val app:App = App.INSTANCE;
        /**
         * One Resources instance serves every colour below, while every icon loads through the
         * application context.
         */
        private val resources: Resources = app.getResources();
        // Resources.getColor(int, Theme) exists only from API 23 on
        val awaiting:FoundRequestStatus =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both branches build status 0 from the same colour and icon; only the
                    // getColor overload differs, and the same holds for the four values below.
                    FoundRequestStatus(0,
                        resources.getColor(R.color.awaitingResponseColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(),
                            R.drawable.icon_clock)!!)
                }
                else{
                    FoundRequestStatus(0,
                        resources.getColor(R.color.awaitingResponseColor),
                        ContextCompat.getDrawable(app.getApplicationContext(),
                            R.drawable.icon_clock)!!)
                }
        val found:FoundRequestStatus =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The !! throws when a drawable lookup returns null, which aborts companion
                    // initialisation, so reading any companion value then fails.
                    FoundRequestStatus(
                        1,
                        resources.getColor(R.color.foundColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_thumb_up)!!)
                }
                else{
                    FoundRequestStatus(
                        1,
                        resources.getColor(R.color.foundColor),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_thumb_up)!!)
                }
        // Status 2 shares the look of status 1
        val canSeeComeToMe:FoundRequestStatus =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FoundRequestStatus(
                        2,
                        resources.getColor(R.color.foundColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_thumb_up)!!)
                }
                else{
                    FoundRequestStatus(
                        2,
                        resources.getColor(R.color.foundColor),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_thumb_up)!!)
                }
        /**
         * Statuses 3 and 4 share the neutral-face icon and differ only in colour.
         */
        val cannotSee:FoundRequestStatus =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FoundRequestStatus(
                        3,
                        resources.getColor(R.color.cannotSeeEventColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_neutral_face)!!)
                }
                else{
                    FoundRequestStatus(
                        3,
                        resources.getColor(R.color.cannotSeeEventColor),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_neutral_face)!!)
                }
        val notInterested:FoundRequestStatus =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FoundRequestStatus(
                        4,
                        resources.getColor(R.color.notInterestedEventColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_neutral_face)!!)
                }
                else{
                    FoundRequestStatus(
                        4,
                        resources.getColor(R.color.notInterestedEventColor),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_neutral_face)!!)
                }
    }
    /**
     * Drawable does not override equals, so icons compare by reference. Two separately loaded
     * copies of one drawable make otherwise identical statuses unequal.
     */
    override fun equals(other: Any?): Boolean {
        // Identity is checked first. The class check then rejects null and any other type, since
        // the class is final and its only instances are the ones built in the companion.
        return when {
            other === this -> true
            // For a null argument the safe call yields null, which never equals javaClass, so the
            // result is false.
            other?.javaClass != javaClass -> false
            else -> (other as FoundRequestStatus).status == status && other.color == color && other.icon == icon
        }
    }

    /**
     * Mirrors the fields used in equals; change both together.
     */
    override fun hashCode(): Int {
        // Example: status 1 with colour c and icon hash h gives 31 * (31 + c) + h. Colour ints
        // with full alpha are negative, and the sums may wrap, which Int arithmetic allows.
        var result = status
        result = 31 * result + color
        result = 31 * result + icon.hashCode()
        return result
    }
}
