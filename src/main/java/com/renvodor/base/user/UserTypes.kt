/*
 * Defines a fixed set of user roles as an enum-like class with a private constructor, each pairing
 * string resources for its name and explanation with a text color and an integer value. Every
 * instance registers itself in a value-keyed map when built, and getUserTypeByValue reads that map
 * back. All four instances are created when the companion first initialises, which reads
 * App.INSTANCE.resources, so the application object must exist before any UserTypes is touched.
 */
package com.renvodor.base.user

import android.content.res.Resources
import android.os.Build

import com.renvodor.R
import com.renvodor.base.App

import java.io.Serializable

class UserTypes private constructor(
        val typeResId: Int,
        val color: Int,
        val value: Int,
        val explanationResId: Int
) : Serializable {


    /**
     * Runs during companion initialisation for each constant, so map must be declared above the
     * constants; otherwise it would still be null here.
     */
    init {
        map[value] = this
    }

    val explanation: String
        get() = resources.getString(explanationResId)

    val type: String
        get() = resources.getString(typeResId)

    /**
     * Hashes the resolved type string, so the hash depends on the current resources; equals
     * likewise compares value, type and color rather than identity.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + color
        result = 31 * result + value
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other?.javaClass != UserTypes::class.java) {
            return false
        }
        other as UserTypes
        return other.value == value && other.type == type && other.color == color
    }

    companion object {
        private val resources: Resources
            get() = App.INSTANCE.resources
        private val map: MutableMap<Int, UserTypes> = LinkedHashMap()
        /**
         * Only values 0 to 3 are registered; any other value, such as 4, makes the !! throw
         * NullPointerException.
         */
        fun getUserTypeByValue(value: Int): UserTypes {
            return map[value]!!
        }

        /**
         * getColor with a theme argument exists from API 23; older devices use the single-argument
         * form, and both branches otherwise build identical values.
         */
        val undefined: UserTypes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UserTypes(
                    R.string.undefined, resources.getColor(R.color.undefinedTextColor, null),
                    0, R.string.undefined_explanation
            )
        } else {
            UserTypes(
                    R.string.undefined, resources.getColor(R.color.undefinedTextColor),
                    0, R.string.undefined_explanation
            )
        }
        val hider: UserTypes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UserTypes(
                    R.string.hider, resources.getColor(R.color.hiderTextColor, null),
                    1, R.string.hider_explanation
            )
        } else {
            UserTypes(
                    R.string.hider, resources.getColor(R.color.hiderTextColor),
                    1, R.string.hider_explanation
            )
        }
        val seeker: UserTypes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UserTypes(
                    R.string.seeker, resources.getColor(R.color.seekerTextColor, null),
                    2, R.string.seeker_explanation
            )
        } else {
            UserTypes(
                    R.string.seeker, resources.getColor(R.color.seekerTextColor),
                    2, R.string.seeker_explanation
            )
        }
        val hiderAndSeeker: UserTypes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UserTypes(
                    R.string.hiderAndSeeker, resources.getColor(R.color.hiderAndSeekerTextColor, null),
                    3, R.string.hiderAndSeeker_explanation
            )
        } else {
            UserTypes(
                    R.string.hiderAndSeeker, resources.getColor(R.color.hiderAndSeekerTextColor),
                    3, R.string.hiderAndSeeker_explanation
            )
        }

        /**
         * Excludes undefined (value 0), so it holds three of the four registered types.
         */
        val allValidTypes = listOf(hider, seeker, hiderAndSeeker)
    }
}
