/*
 * Pairs a message with a user; both are mutable and may be null.
 */
package com.renvodor.api.dtos

class DialogDto(
        var message: MessageDto?,
        var dialogWithUser: UserDto?
)
