package com.renvodor.dialogues.viewModels

import app.common.diff.recycler.dispatchDiff

internal class MessagesUpdateRunnable(
    private val messages: List<MessageViewModel>,
    private val task: DialogViewModel
) : Runnable {
    override fun run() {
        // Copy before replaceMessages clears and refills the same list, so the diff has the old
        // contents.
        val oldMessages = task.dialog.messages.toList()
        task.replaceMessages(messages)
        task.messageAdapter.dispatchDiff(oldMessages, task.dialog.messages)
        task.activity.scrollToTop()
    }
}
