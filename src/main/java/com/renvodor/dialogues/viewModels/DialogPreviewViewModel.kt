/*
 * Observable row model for one dialog in a preview list, exposing the other user, their name, a
 * preview bitmap and the latest message to data binding. Construction starts a background
 * coroutine that looks up the user's main photo and loads its bitmap. It replaces the blank
 * 300x300 placeholder only when both steps succeed. updateMessage swaps the latest message and
 * notifies the body and sender bindings. Rows count as the same when the other user's guid
 * matches, and their contents as the same when the last message is unchanged.
 */
package com.renvodor.dialogues.viewModels

import android.graphics.Bitmap
import androidx.databinding.BaseObservable
import app.common.diff.DiffItem
import app.common.result.Outcome
import com.renvodor.BR
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.dataObjects.Dialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DialogPreviewViewModel(
        private val dialog: Dialog,
        appServices: ServiceProvider
) : BaseObservable(), DiffItem<DialogPreviewViewModel> {

    private val photoService = appServices.photoService
    private val activityLauncher = appServices.activityLauncher

    /**
     * Throws NullPointerException during construction if the dialog has no other user.
     */
    val user: UserInfo = dialog.dialogWithUser!!

    // Declared above init, so that this initializer cannot overwrite a photo init has loaded.
    var preview: Bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        set(value) {
            field = value
            notifyPropertyChanged(BR.photo)
        }

    init {
        GlobalScope.launch {
            val result = photoService.getPhoto(user.mainPhotoGuid)

            // A failed lookup becomes a failure Outcome with its message, so loadPhoto is skipped
            // and the placeholder stays.
            val photoResult = if (result.isFailure) {
                Outcome.failure(result.errorMessage)
            }
            else {
                photoService.loadPhoto(result.value.url, true)
            }

            if(!photoResult.isFailure)
                preview = photoResult.value
        }
    }

    /**
     * Construction throws if the dialog has no messages, because firstOrNull() is forced non-null.
     */
    private var lastMessage = dialog.messages.firstOrNull()!!
    private val messageText = lastMessage.messageBody
    private val fromCurrentUser = lastMessage.fromUserGuid == UserInfoHolder.INSTANCE.guid

    /**
     * Recomputed from lastMessage on each read, so it follows updateMessage.
     */
    val isFromCurrentUser: Boolean get() = lastMessage.fromUserGuid == UserInfoHolder.INSTANCE.guid
    val messageBody get() = lastMessage.messageBody
    val name = user.name

    fun openDialog() {
        activityLauncher.showDialog(dialog)
    }

    fun updateMessage(newMessage: MessageViewModel) {
        setLastMessage(newMessage)
    }

    private fun setLastMessage(message: MessageViewModel) {
        lastMessage = message
        notifyPropertyChanged(BR.messageBody)
        notifyPropertyChanged(BR.fromCurrentUser)
    }

    override fun areItemsTheSame(itemToCompare: DialogPreviewViewModel): Boolean {
        return itemToCompare.user.guid == user.guid
    }

    override fun areContentsTheSame(itemToCompare: DialogPreviewViewModel): Boolean {
        // MessageViewModel declares no equals, so this is an identity check and any new message
        // object counts as changed content.
        return itemToCompare.lastMessage == lastMessage
    }
}
