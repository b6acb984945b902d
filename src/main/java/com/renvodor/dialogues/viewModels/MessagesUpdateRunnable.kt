package com.renvodor.dialogues.viewModels

import app.core.common.diff.recycler.dispatchDiff

internal class MessagesUpdateRunnable(
    private val oldMessages: List<MessageViewModel>,
    private val task: MessagesUpdateTask
) : Runnable {
    override fun run() {
        dispatchDiff(task.outer.messageAdapter, oldMessages, task.outer.dialog.messages)
        task.outer.messagesCallback.onMessagesUpdated()
    }
}
