/*
 * Send callback that passes the entered text unchanged to the view model's sendMessage.
 */
package com.tordabex.oni.ui.chat

internal class ChatSendHandler(
    private val viewModel: ChatViewModel
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        viewModel.sendMessage(text)
    }
}
