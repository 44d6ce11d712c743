package com.tordabex.oni.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.tordabex.oni.domain.model.Message
import kotlin.jvm.internal.Lambda

internal class ChatListContent(
    private val uiState: State<ChatUiState>,
    private val viewModel: ChatViewModel
) : Lambda<Unit>(1),
    Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        val lazyColumn = p1
        // With no messages a single placeholder row is emitted, and the items call below then adds
        // zero rows.
        if (uiState.value.messages.isEmpty()) {
            lazyColumn.item(content = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_4$app_debug`())
        }
        val items = uiState.value.messages
        val key: Function1<Message, Any> = MessageKey
        val model = viewModel
        lazyColumn.items(
            count = items.size,
            key = if (key != null) MessageKeyAt(
                key,
                items
            ) else null,
            contentType = MessageContentTypeAt(MessageContentType, items),
            itemContent = MessageItemContent(items, model)
        )
        // The processing row is added after the messages, so it always sits at the end of the
        // list.
        if (uiState.value.isProcessing) {
            lazyColumn.item(content = ChatProcessingContent(uiState))
        }
    }
}
