package com.renvodor.api.dtos

import java.util.Date

/**
 * Gson sets fields by reflection. A lateinit key missing from the JSON throws on first read.
 */
class MessageDto {
    var Guid: String = ""
    lateinit var FromUserGuid: String
    lateinit var ToUserGuid: String
    lateinit var MessageBody: String
    var DateCreated: Date? = null
    var DateRead: Date? = null
}
