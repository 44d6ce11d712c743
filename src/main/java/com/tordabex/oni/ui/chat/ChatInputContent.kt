/*
 * Draws the chat input bar as a composable body that Compose calls with a composer and a change
 * mask. It either skips the whole group, or runs a lambda between optional trace markers. That
 * lambda builds ChatInput with send and voice callbacks bound to the view model and with flags
 * read from uiState.
 */
package com.tordabex.oni.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.tordabex.oni.ui.chat.components.ChatInput

internal class ChatInputContent(
    private val viewModel: ChatViewModel,
    private val uiState: State<ChatUiState>
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C276@12225L381:ChatScreen.kt#81eqxb")
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // This start event is matched by traceEventEnd below, once the input has been
                // emitted.
                traceEventStart(
                    -1698972857,
                    changed,
                    -1,
                    "com.tordabex.oni.ui.chat.ChatScreen.<anonymous>.<anonymous>.<anonymous> (ChatScreen.kt:276)"
                )
            }
            // A plain function may not call a composable, so the call runs as a composable lambda
            // invoked with this composer.
            val content: @Composable () -> Unit = {
                ChatInput(
                    onSend = ChatSendHandler(viewModel),
                    onVoiceToggle = ChatVoiceToggle(viewModel),
                    isProcessing = uiState.value.isProcessing,
                    isVoiceInputActive = uiState.value.isVoiceInputActive
                )
            }
            // The lambda is called directly with the current composer and 0 as its change mask.
            @Suppress("UNCHECKED_CAST")
            (content as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
