package app.messages.model

import java.util.Date

/** MessageReadReceipt marking a message as read **/
class MessageReadReceipt (toUserGuid: String, messageGuid: String, dateRead: Date){
    /**
     * [toUserGuid] the recipient of the receipt
     * [messageGuid] the guid of the message that was read
     * [dateRead] the date that the message was read **/

    val toUserGuid = toUserGuid

    /**
     * Each property is read-only and fixed from the constructor argument of the same name.
     */
    val messageGuid = messageGuid

    val dateRead = dateRead
}
