package app.messages.model

import com.renvodor.api.dtos.MessageDto

/**
 * Contains [MessageDto].
 * */
class MessageDtoWrapper(val messageDto: MessageDto) {
}
