/*
 * Turns API DTOs into the app's own user, dialog, message and found-request objects. Each
 * converter builds a fresh target and copies fields one by one. Integer codes are turned into
 * enums through the Int extensions, and list converters reuse the single-item ones.
 */
package com.renvodor.common.converters

import com.renvodor.api.dtos.DialogDto
import com.renvodor.api.dtos.MessageDto
import com.renvodor.api.dtos.UserDto
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.base.user.UserInfo
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.dialogues.viewModels.MessageViewModel
import com.renvodor.userEvents.dataObjects.UserFoundRequest
import com.renvodor.userProfile.enums.Gender

fun UserDto.toUserInfo(): UserInfo {
    return UserInfo().also {
        it.guid = guid
        it.name = name
        // The gender code is resolved by Gender.fromValue, while the user type goes through
        // toUserType, where any unknown code becomes undefined.
        it.gender = Gender.fromValue(gender)
        it.providerUId = providerUId
        it.providerId = providerId
        it.dateOfBirth = dateOfBirth
        it.userType = userType.toUserType()
        it.mainPhotoGuid = mainPhotoGuid
        it.locale = locale
        it.lastSeenTimestamp = lastSeenTimestamp
        it.dateCreated = dateCreated
        it.dateModified = dateModified
    }
}

/**
 * The resulting dialog holds exactly one message, taken from the DTO's single message field.
 */
fun DialogDto.toDialog(): Dialog {
    val dialog = Dialog()
    // The not-null assertion throws NullPointerException when the DTO carries no message, so
    // callers must only pass dialogs that have one.
    dialog.messages.add(this.message!!.toMessage())
    // If the DTO has no partner user, this stays null instead of failing.
    dialog.dialogWithUser = this.dialogWithUser?.toUserInfo()
    return dialog
}

fun MessageDto.toMessage(): MessageViewModel {
    return MessageViewModel().also {
        it.guid = guid
        it.toUserGuid = toUserGuid
        it.fromUserGuid = fromUserGuid
        it.messageBody = messageBody
        it.dateRead = dateRead
        it.dateCreated = dateCreated
    }
}

/**
 * The output keeps the input order, and an empty list gives an empty list.
 */
fun List<MessageDto>.toMessages(): List<MessageViewModel> {
    return this.map { it.toMessage() }
}

fun UserFoundRequestDto.toUserFoundRequest(): UserFoundRequest {
    return UserFoundRequest().also {
        it.guid = guid
        it.creatorGuid = creatorGuid
        it.hiderGuid = hiderGuid
        // Codes 1 to 4 map to specific statuses, and any other code, such as 0, becomes awaiting.
        it.status = status.toFoundRequestStatus()
        it.hiderLocation = hiderLocation
        it.creatorLocation = creatorLocation
        it.previousRequestGuid = previousRequestGuid
        it.dateCreated = dateCreated
        it.dateAnswered = dateAnswered
    }
}

fun List<UserFoundRequestDto>.toUserFoundRequests(): List<UserFoundRequest> {
    return this.map { it.toUserFoundRequest() }
}
