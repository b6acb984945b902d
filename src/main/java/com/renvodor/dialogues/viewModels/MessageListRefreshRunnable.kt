package com.renvodor.dialogues.viewModels

import kotlinx.coroutines.CoroutineScope

internal class MessageListRefreshRunnable(
    private val task: DialogViewModel,
    private val scope: CoroutineScope
) : Runnable {
    override fun run() {
        task.messageAdapter.notifyDataSetChanged()
        task.activity.scrollToTop()
    }
}
