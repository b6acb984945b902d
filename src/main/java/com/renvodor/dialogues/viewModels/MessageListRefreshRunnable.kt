/*
 * Replaces a DialogViewModel's messages, redraws the whole adapter without diffing and scrolls the
 * activity to the top.
 */
package com.renvodor.dialogues.viewModels

internal class MessageListRefreshRunnable(
    private val viewModel: DialogViewModel,
    private val messages: List<MessageViewModel>
) : Runnable {
    override fun run() {
        viewModel.replaceMessages(messages)
        viewModel.messageAdapter.notifyDataSetChanged()
        viewModel.activity.scrollToTop()
    }
}
