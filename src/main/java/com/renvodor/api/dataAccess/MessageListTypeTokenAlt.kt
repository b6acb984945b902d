/*
 * Captures the same List<MessageDto> type as MessageListTypeToken, under another class.
 */
package com.renvodor.api.dataAccess

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.MessageDto

class MessageListTypeTokenAlt: TypeToken<List<MessageDto>>()
