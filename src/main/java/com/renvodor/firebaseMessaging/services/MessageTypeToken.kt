/*
 * Gson type token used to parse chat-message JSON into MessageDto.
 */
package com.renvodor.firebaseMessaging.services

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.MessageDto

class MessageTypeToken : TypeToken<MessageDto>()
