/*
 * Maps integer codes from the API to the user type and found-request status enums, with a fallback
 * for unknown codes.
 */
package com.renvodor.common.converters

import app.events.status.FoundRequestStatus
import com.renvodor.base.user.UserTypes

/**
 * Codes 1 to 3 are known user types, so for example 0 or 4 both give undefined.
 */
fun Int.toUserType(): UserTypes {
    return when (this) {
        1 -> UserTypes.hider
        2 -> UserTypes.seeker
        3 -> UserTypes.hiderAndSeeker
        else -> UserTypes.undefined
    }
}

/**
 * Any code outside 1 to 4 gives awaiting, so a missing or new status reads as still pending.
 */
fun Int.toFoundRequestStatus(): FoundRequestStatus {
    return when (this) {
        1 -> FoundRequestStatus.found
        2 -> FoundRequestStatus.canSeeComeToMe
        3 -> FoundRequestStatus.cannotSee
        4 -> FoundRequestStatus.notInterested
        else -> FoundRequestStatus.awaiting
    }
}
