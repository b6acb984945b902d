/*
 * Replaces a DialogViewModel's messages and dispatches a diff between a snapshot of the old list
 * and the new one, so only changed rows update. It then scrolls the activity to the top.
 */
package com.renvodor.dialogues.viewModels

import app.common.diff.recycler.dispatchDiff

internal class MessagesUpdateRunnable(
    private val messages: List<MessageViewModel>,
    private val viewModel: DialogViewModel
) : Runnable {
    override fun run() {
        // Copy before replaceMessages clears and refills the same list, so the diff has the old
        // contents.
        val oldMessages = viewModel.dialog.messages.toList()
        viewModel.replaceMessages(messages)
        // The adapter receives the dialog's refilled list, not the messages argument.
        viewModel.messageAdapter.dispatchDiff(oldMessages, viewModel.dialog.messages)
        viewModel.activity.scrollToTop()
    }
}
