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
class FoundRequestStatuses private constructor(val status:Int, val color:Int, private val icon:Drawable) {
    companion object {
        /**
         * The companion initialises on first access, so App must be available before any status is
         * read.
         */
        private val app:App = App.getInstance();
        private val resources: Resources = app.getResources();
        // Resources.getColor(int, Theme) exists only from API 23 on
        val awaiting:FoundRequestStatuses =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FoundRequestStatuses(0,
                        resources.getColor(R.color.awaitingResponseColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(),
                            R.drawable.icon_clock)!!)
                }
                else{
                    FoundRequestStatuses(0,
                        resources.getColor(R.color.awaitingResponseColor),
                        ContextCompat.getDrawable(app.getApplicationContext(),
                            R.drawable.icon_clock)!!)
                }
        val found:FoundRequestStatuses =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FoundRequestStatuses(
                        1,
                        resources.getColor(R.color.foundColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_thumb_up)!!)
                }
                else{
                    FoundRequestStatuses(
                        1,
                        resources.getColor(R.color.foundColor),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_thumb_up)!!)
                }
        // Status 2 shares the look of status 1
        val foundAlt:FoundRequestStatuses =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FoundRequestStatuses(
                        2,
                        resources.getColor(R.color.foundColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_thumb_up)!!)
                }
                else{
                    FoundRequestStatuses(
                        2,
                        resources.getColor(R.color.foundColor),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_thumb_up)!!)
                }
        /**
         * Statuses 3 and 4 share the neutral-face icon and differ only in colour.
         */
        val cannotSee:FoundRequestStatuses =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FoundRequestStatuses(
                        3,
                        resources.getColor(R.color.cannotSeeEventColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_neutral_face)!!)
                }
                else{
                    FoundRequestStatuses(
                        3,
                        resources.getColor(R.color.cannotSeeEventColor),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_neutral_face)!!)
                }
        val notInterested:FoundRequestStatuses =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FoundRequestStatuses(
                        4,
                        resources.getColor(R.color.notInterestedEventColor, null),
                        ContextCompat.getDrawable(app.getApplicationContext(), R.drawable.icon_neutral_face)!!)
                }
                else{
                    FoundRequestStatuses(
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
        return when {
            other === this -> true
            other?.javaClass != javaClass -> false
            else -> (other as FoundRequestStatuses).status == status && other.color == color && other.icon == icon
        }
    }

    /**
     * Mirrors the fields used in equals; change both together.
     */
    override fun hashCode(): Int {
        var result = status
        result = 31 * result + color
        result = 31 * result + icon.hashCode()
        return result
    }
}
