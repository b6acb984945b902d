package com.renvodor.dialogues.viewModels

import kotlinx.coroutines.CoroutineScope

internal class MessageListRefreshRunnable(
    private val task: DialogViewModel,
    private val scope: CoroutineScope,
    private val messages: List<MessageViewModel>
) : Runnable {
    override fun run() {
        task.replaceMessages(messages)
        task.messageAdapter.notifyDataSetChanged()
        task.activity.scrollToTop()
    }
}
