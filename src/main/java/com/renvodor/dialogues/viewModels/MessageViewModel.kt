/*
 * Observable, serializable row model for one message. Setting dateRead derives the status: null
 * gives sent and any date gives read. Changes to status and showStatus notify bound views. The
 * lateinit strings must be assigned before they are read. Diffing treats messages with the same
 * guid as one item and redraws them when status or showStatus differ.
 */
package com.renvodor.dialogues.viewModels

import androidx.databinding.BaseObservable
import app.common.diff.DiffItem
import com.renvodor.BR
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.dialogues.descriptors.MessageStatuses
import java.io.Serializable
import java.util.Date

class MessageViewModel() : BaseObservable(), Serializable, DiffItem<MessageViewModel> {

    lateinit var messageBody: String
    lateinit var guid: String
    lateinit var fromUserGuid: String
    lateinit var toUserGuid: String

    var dateCreated: Date? = null
    var dateRead: Date? = null
        set(value) {
            field = value

            status = when (field) {
                null -> {
                    MessageStatuses.sent
                }
                else -> {
                    MessageStatuses.read
                }
            }
        }

    /**
     * Stays undefined until dateRead is first assigned. Assigning null still sets it to sent.
     */
    var status = MessageStatuses.undefined
        set(value) {
            field = value
            notifyPropertyChanged(BR.status)
        }

    var showStatus: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.showStatus)
        }

    /**
     * Compared with the signed-in user on every read, and throws if fromUserGuid was never
     * assigned.
     */
    val isFromCurrentUser: Boolean get() = fromUserGuid == UserInfoHolder.INSTANCE.guid

    override fun areItemsTheSame(itemToCompare: MessageViewModel): Boolean {
        return itemToCompare.guid == guid
    }

    override fun areContentsTheSame(itemToCompare: MessageViewModel): Boolean {
        return itemToCompare.guid == guid &&
                itemToCompare.showStatus == showStatus &&
                itemToCompare.status == status
    }
}
