package com.tordabex.oni.ui.chat

import kotlin.jvm.internal.Lambda

internal class ChatVoiceToggle(
    private val viewModel: ChatViewModel
) : Lambda<Unit>(0),
    Function0<Unit> {
    /**
     * Each call flips voice input through the view model; nothing is stored here.
     */
    override fun invoke() {
        viewModel.toggleVoiceInput()
    }
}
