/*
 * Keeps the single current UserInfo in a volatile companion field shared across the process.
 * initialiseAndGetUser must run first: INSTANCE and updateToken throw while the field is null,
 * whereas updateUser and updateUserLocation return a failure Outcome instead. updateUser swaps in
 * a new object but carries over the session token, and the location when the new object has none.
 */
package com.renvodor.base.user

import app.common.result.Outcome

import com.renvodor.api.dtos.LatLng
import com.renvodor.api.dtos.UserLocationDto

class UserInfoHolder {

    companion object {
        @Volatile
        private var instanceHolder: UserInfo? = null

        val INSTANCE: UserInfo
            get() = instanceHolder ?: throw NullPointerException("User must be initialised first")

        fun nullInstance() {
            instanceHolder = null
        }

        fun updateToken(newToken: String) {
            instanceHolder!!.token = newToken
        }

        fun updateUser(userInfo: UserInfo): Outcome<UserInfo> {
            if (instanceHolder == null) {
                return Outcome.failure("User instance is null")
            }
            // Token and location are read before the swap because the old object is no longer
            // reachable here afterwards; the token is then written onto the caller's own userInfo
            // object.
            val token = instanceHolder!!.token
            val lastLocation = instanceHolder!!.lastLocation
            instanceHolder = userInfo
            instanceHolder!!.token = token
            // keep the last known location if the new data has none
            if (userInfo.lastLocation == null) {
                instanceHolder!!.lastLocation = lastLocation
            }
            return Outcome.success(instanceHolder!!)
        }

        fun updateUserLocation(location:UserLocationDto): Outcome<UserInfo> {
            if (instanceHolder == null) {
                return Outcome.failure("User instance is null")
            }
            instanceHolder!!.lastLocation = LatLng(location.latitude,location.longitude)
            return Outcome.success(instanceHolder!!)
        }

        fun initialiseAndGetUser(userInfo: UserInfo): UserInfo {
            instanceHolder = userInfo
            return instanceHolder!!
        }

        val initialised: Boolean
            get() = instanceHolder != null
    }

}
