package com.renvodor.dialogues.viewModels

import kotlinx.coroutines.CoroutineScope

internal class MessageListRefreshRunnable(
    private val task: DialogRefreshTask,
    private val scope: CoroutineScope
) : Runnable {
    override fun run() {
        task.outer.messageAdapter.c()
        task.outer.messagesCallback.onMessagesUpdated()
    }
}
