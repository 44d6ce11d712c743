package com.tordabex.oni.ui.chat

import kotlin.jvm.internal.Lambda

internal class ChatSendHandler(
    private val viewModel: ChatViewModel
) : Lambda<Unit>(1),
    Function1<String, Unit> {
    /**
     * Text goes to sendMessage as given; empty text is not filtered here.
     */
    override fun invoke(text: String) {
        viewModel.sendMessage(text)
    }
}
