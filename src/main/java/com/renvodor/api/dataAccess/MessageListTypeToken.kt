/*
 * Subclassing TypeToken keeps List<MessageDto> available to Gson despite erasure.
 */
package com.renvodor.api.dataAccess

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.MessageDto

class MessageListTypeToken: TypeToken<List<MessageDto>>()
