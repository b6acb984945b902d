/*
 * Offers a closed set of message states, each a numeric code paired with localized display text.
 * The private constructor leaves the five companion instances as the only ones, reached through
 * lowercase read-only properties.
 */
package com.renvodor.dialogues.descriptors

import com.renvodor.R
import com.renvodor.base.App
import java.io.Serializable

class MessageStatuses private constructor(private val value: Int, val text: String) : Serializable {

    companion object {

        private val app = App.INSTANCE
        private val resources = app.resources

        /**
         * Texts are read once, when the companion first loads, so App.INSTANCE must exist by then.
         */
        private val Sending = MessageStatuses(0, resources.getString(R.string.sending_message))
        private val Sent = MessageStatuses(1, resources.getString(R.string.sent_message))
        private val Read = MessageStatuses(2, resources.getString(R.string.read_message))
        private val Failed = MessageStatuses(3, resources.getString(R.string.failed_message))
        private val Undefined = MessageStatuses(999, resources.getString(R.string.undefined_message))

        val failed
            get() = Failed

        val read
            get() = Read

        val sending
            get() = Sending

        val sent
            get() = Sent

        val undefined
            get() = Undefined

    }

}
