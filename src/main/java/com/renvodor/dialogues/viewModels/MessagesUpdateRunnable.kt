package com.renvodor.dialogues.viewModels

import app.common.diff.recycler.dispatchDiff

internal class MessagesUpdateRunnable(
    private val oldMessages: List<MessageViewModel>,
    private val task: DialogViewModel
) : Runnable {
    override fun run() {
        task.messageAdapter.dispatchDiff(oldMessages, task.dialog.messages)
        task.activity.scrollToTop()
    }
}
