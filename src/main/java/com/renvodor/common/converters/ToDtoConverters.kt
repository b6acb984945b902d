/*
 * Turns the app's dialog, message, user and found-request objects, and an Android Location, back
 * into API DTOs. These are the inverses of the from-DTO converters. Enums are written back as
 * their integer codes through their value or status fields. Location conversion also uses the
 * global current-user holder and the clock.
 */
package com.renvodor.common.converters

import android.location.Location
import com.renvodor.api.dtos.DialogDto
import com.renvodor.api.dtos.MessageDto
import com.renvodor.api.dtos.UserDto
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.api.dtos.UserLocationDto
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.dialogues.viewModels.MessageViewModel
import com.renvodor.userEvents.dataObjects.UserFoundRequest
import org.joda.time.DateTime

fun Dialog.toDialogDto() : DialogDto {
    // Only the first message is sent. This matches toDialog, which puts its single message at
    // index 0. An empty message list gives a null message.
    val lastMessage = this.messages.firstOrNull()?.toMessageDto()

    // A dialog without a partner user sends null for dialogWithUser.
    val user = this.dialogWithUser?.toUserDto()

    return DialogDto(
        message = lastMessage,
        dialogWithUser = user
    )
}

fun MessageViewModel.toMessageDto(): MessageDto {
    return MessageDto().also {
        it.guid = guid
        it.fromUserGuid = fromUserGuid
        it.toUserGuid = toUserGuid
        it.messageBody = messageBody
        it.dateRead = dateRead
        it.dateCreated = dateCreated
    }
}

fun UserInfo.toUserDto(): UserDto {
    return UserDto().also {
        it.guid = guid
        it.name = name
        it.providerUId = providerUId
        it.providerId = providerId
        // The gender and user type enums are stored back as their integer value fields, which
        // toUserInfo later reads through Gender.fromValue and toUserType.
        it.gender = gender.value
        it.dateOfBirth = dateOfBirth
        it.userType = userType.value
        it.mainPhotoGuid = mainPhotoGuid
        it.locale = locale
        it.lastSeenTimestamp = lastSeenTimestamp
        it.dateCreated = dateCreated
        it.dateModified = dateModified
    }
}

fun UserFoundRequest.toUserFoundRequestDto(): UserFoundRequestDto {
    return UserFoundRequestDto().also {
        it.guid = guid
        it.creatorGuid = creatorGuid
        it.hiderGuid = hiderGuid
        // The status enum is written back as its integer code, which toFoundRequestStatus turns
        // back into the enum.
        it.status = status.status
        it.hiderLocation = hiderLocation
        it.creatorLocation = creatorLocation
        it.previousRequestGuid = previousRequestGuid
        it.dateCreated = dateCreated
        it.dateAnswered = dateAnswered
    }
}

fun Location.toUserLocationDto(): UserLocationDto {
    return UserLocationDto().also {
        // The location is tagged with the guid of the user held in UserInfoHolder.INSTANCE, so
        // that holder must already be filled before this is called.
        it.userGuid = UserInfoHolder.INSTANCE.guid
        it.longitude = longitude
        it.latitude = latitude
        // The timestamp is the time of conversion, taken from DateTime.now(), not the Location's
        // own fix time.
        it.dateCreated = DateTime.now().toDate()
    }
}
