/*
 * Holds one found request as a serializable record and tells a diffing list when two entries are
 * the same request (same guid) and when their shown content matches (same guid and status).
 */
package com.renvodor.userEvents.dataObjects

import app.common.diff.DiffItem
import app.events.status.FoundRequestStatus
import com.renvodor.api.dtos.LatLng
import com.renvodor.base.user.UserInfoHolder
import java.io.Serializable
import java.util.Date

class UserFoundRequest : Serializable, DiffItem<UserFoundRequest> {
    lateinit var guid: String
    lateinit var dateCreated: Date
    var dateAnswered: Date? = null
    lateinit var hiderGuid: String
    lateinit var creatorLocation: LatLng
    lateinit var hiderLocation: LatLng
    lateinit var status: FoundRequestStatus
    var previousRequestGuid: String? = null
    var creatorGuid: String = ""
    /**
     * Computed on every read against the guid held by UserInfoHolder.INSTANCE, so the result
     * follows whichever user is current at that moment.
     */
    val wasCreatedByMe get() = creatorGuid == UserInfoHolder.INSTANCE.guid

    /**
     * Only status and guid are compared, so changes to dates, locations or creator do not count as
     * a content change.
     */
    override fun areContentsTheSame(itemToCompare: UserFoundRequest) =
        itemToCompare.status == status &&
                itemToCompare.guid == guid


    override fun areItemsTheSame(itemToCompare: UserFoundRequest) =
        itemToCompare.guid == guid
}
