/*
 * Renders the chat input row: a text field holding its own draft, a microphone toggle and a send
 * button, each reporting to the caller's callbacks. The draft is kept with rememberSaveable, so it
 * survives configuration changes, and it is cleared right after each send.
 */
package com.tordabex.oni.ui.chat.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tordabex.oni.R

/**
 * Text field with the voice and send buttons. The field is cleared on send; blank text is left to
 * the receiver to ignore.
 */
@Composable
fun ChatInput(
    onSend: (String) -> Unit,
    onVoiceToggle: () -> Unit,
    isProcessing: Boolean,
    isVoiceInputActive: Boolean,
    modifier: Modifier = Modifier
) {
    var text by rememberSaveable { mutableStateOf("") }

    Row(
        modifier = modifier.fillMaxWidth().padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The placeholder, shown only while the field is empty, switches to Listening during voice
        // input; maxLines lets the field grow to four lines before it scrolls.
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.weight(1f),
            placeholder = {
                Text(if (isVoiceInputActive) "Listening…" else stringResource(R.string.chat_input_hint))
            },
            maxLines = 4
        )
        // The mic button stays enabled while processing; its icon and error tint follow
        // isVoiceInputActive.
        IconButton(onClick = onVoiceToggle) {
            Icon(
                imageVector = if (isVoiceInputActive) Icons.Default.MicOff else Icons.Default.Mic,
                contentDescription = stringResource(R.string.voice_button),
                tint = if (isVoiceInputActive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Only sending is blocked while processing; onSend receives the text as typed, blank or
        // not, and the field is reset afterwards.
        IconButton(
            onClick = {
                onSend(text)
                text = ""
            },
            enabled = !isProcessing
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Send,
                contentDescription = stringResource(R.string.send_button)
            )
        }
    }
}
