/*
 * Parameterless callback that forwards each press to the view model's toggleVoiceInput.
 */
package com.tordabex.oni.ui.chat

internal class ChatVoiceToggle(
    private val viewModel: ChatViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleVoiceInput()
    }
}
