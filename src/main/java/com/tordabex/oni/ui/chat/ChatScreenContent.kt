/*
 * Builds the chat screen from the ChatViewModel's ui state: a top bar with the model status and
 * clear and settings actions, notice rows for a reply target and an error, the message list and
 * the input. On first composition it forwards the launching intent's deeplink to the view model
 * once, and it ties a SpeechRecognizerManager to isVoiceInputActive, so the view model's flag both
 * starts and stops listening. The list scrolls to its last row whenever the row count changes. The
 * item lambdas and key functions below adapt per-message logic to the index form a lazy list uses.
 */
package com.tordabex.oni.ui.chat

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tordabex.oni.deeplink.DeeplinkAction
import com.tordabex.oni.deeplink.DeeplinkHandler
import com.tordabex.oni.domain.model.Message
import com.tordabex.oni.domain.model.MessageRole
import com.tordabex.oni.speech.SpeechRecognizerManager
import com.tordabex.oni.ui.chat.components.ActionCard

/**
 * The chat screen: top bar with the model status, the message list (ChatListContent), the error
 * and reply-to rows, and the input (ChatInputContent).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(onOpenSettings: () -> Unit, viewModel: ChatViewModel = viewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val deeplink by viewModel.deeplinkData.collectAsState()
    val context = LocalContext.current

    // The deeplink that started the activity is sent once, not again after a configuration change.
    var deeplinkHandled by rememberSaveable { mutableStateOf(false) }
    // Keyed on Unit, so this runs when the screen enters composition; the saveable flag is set
    // before parsing, so a recreated activity after rotation does not resend the same intent. If
    // the context is not an Activity, or parsing gives null or UNKNOWN, nothing is sent.
    LaunchedEffect(Unit) {
        if (!deeplinkHandled) {
            deeplinkHandled = true
            val data = (context as? Activity)?.intent?.let { DeeplinkHandler.parse(it) }
            if (data != null && data.action != DeeplinkAction.UNKNOWN) viewModel.handleDeeplink(data)
        }
    }

    // Listening follows isVoiceInputActive; a result is sent and ends listening, as does an error.
    val speechRecognizer = remember { SpeechRecognizerManager(context) }
    // The recognizer is created once per composition and destroyed when the screen leaves
    // composition.
    DisposableEffect(Unit) { onDispose { speechRecognizer.destroy() } }
    val isListening = uiState.value.isVoiceInputActive
    // Keyed on the flag, so each change to true starts a session and each change to false stops
    // it. Both callbacks call toggleVoiceInput first; when that clears isVoiceInputActive, this
    // effect reruns and reaches stopListening, and a result is then sent as a message.
    LaunchedEffect(isListening) {
        if (isListening) {
            speechRecognizer.startListening(
                onResult = { text ->
                    viewModel.toggleVoiceInput()
                    viewModel.sendMessage(text)
                },
                onError = { viewModel.toggleVoiceInput() }
            )
        } else {
            speechRecognizer.stopListening()
        }
    }

    val listState = rememberLazyListState()
    // Counts at least one row even with no messages, plus one while processing: 3 messages while
    // processing gives 4, so the scroll targets index 3; with no messages and no processing it
    // targets index 0.
    val itemCount = uiState.value.messages.size.coerceAtLeast(1) + if (uiState.value.isProcessing) 1 else 0
    // Keyed on the count, so it scrolls only when a row is added or removed, not when an existing
    // message's text changes.
    LaunchedEffect(itemCount) { listState.scrollToItem(itemCount - 1) }

    Scaffold(
        modifier = Modifier.fillMaxSize().imePadding(),
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Oni")
                        Text(uiState.value.modelStatusText, style = MaterialTheme.typography.bodySmall)
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.clearChat() }) {
                        Icon(Icons.Default.Delete, contentDescription = "Clear chat")
                    }
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Default.Settings, contentDescription = "Settings")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Shown only while the deeplink data carries a sender number; the close button asks
            // the view model to drop the deeplink.
            deeplink?.fromNumber?.let { from ->
                NoticeRow(text = "Replying to $from") {
                    IconButton(onClick = { viewModel.clearDeeplink() }) {
                        Icon(Icons.Default.Close, contentDescription = "Clear reply")
                    }
                }
            }
            uiState.value.error?.let { error ->
                NoticeRow(text = error, isError = true) {
                    TextButton(onClick = DismissErrorHandler(viewModel)) { Text("Dismiss") }
                }
            }
            // weight(1f) gives the list all height left after the notice rows and the input,
            // keeping the input at the bottom, and imePadding on the Scaffold lifts both above the
            // keyboard.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = ChatListContent(uiState, viewModel)
            )
            ChatInputContent(viewModel, uiState).invoke(currentComposer, 0)
        }
    }
}

@Composable
private fun NoticeRow(text: String, isError: Boolean = false, action: @Composable () -> Unit) {
    // Error rows use errorContainer and other notices secondaryContainer; the text takes
    // weight(1f), which pushes the action to the row's end.
    Surface(
        color = if (isError) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.secondaryContainer,
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(modifier = Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            action()
        }
    }
}

/** Row shown while the conversation is empty. */
internal val EmptyChatContent: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Hi, I'm Oni. Ask me something, or try \"remind me to call mom at 5pm\".",
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyLarge
    )
}

/** A message's stable list key: its id. */
internal val MessageKey: (Message) -> Any = { it.id }

/**
 * Turns a per-message function into a per-index one by reading items[index]; the index must lie
 * within items, and keys should stay unique per message so Compose can keep each row's state when
 * messages are inserted or removed.
 */
internal fun MessageKeyAt(key: (Message) -> Any, items: List<Message>): (Int) -> Any = { index -> key(items[index]) }

/** User and assistant bubbles are laid out differently, so they are separate content types. */
internal val MessageContentType: (Message) -> Any? = { it.role }

/**
 * The same index adaptation for content types; with role as the type, Compose reuses a row's
 * composition only for rows of the same role.
 */
internal fun MessageContentTypeAt(contentType: (Message) -> Any?, items: List<Message>): (Int) -> Any? =
    { index -> contentType(items[index]) }

/** A message bubble, followed by its action cards. */
internal fun MessageItemContent(items: List<Message>, viewModel: ChatViewModel): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val message = items[index]
        val isUser = message.role == MessageRole.USER
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // User bubbles are end-aligned on primaryContainer and others start-aligned on
            // surfaceVariant; widthIn caps each bubble at 320dp so long text wraps instead of
            // spanning the screen.
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                modifier = Modifier.widthIn(max = 320.dp)
            ) {
                Text(message.content, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodyLarge)
            }
            // Each action under the message gets its own card; confirm goes through
            // ConfirmActionHandler with that action, and dismiss uses ChatNoOpAction.
            message.actions.forEach { action ->
                ActionCard(
                    action = action,
                    onConfirm = ConfirmActionHandler(viewModel, action),
                    onDismiss = ChatNoOpAction
                )
            }
        }
    }

/** The processing row, naming the tool while one runs. */
internal fun ChatProcessingContent(uiState: State<ChatUiState>): @Composable LazyItemScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        // uiState.value is read inside the lambda, so the label follows the state: a non-null
        // currentToolExecution shows as Running followed by its value, otherwise Thinking.
        Text(
            text = uiState.value.currentToolExecution?.let { "Running $it…" } ?: "Thinking…",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
