/*
 * Fills a lazy list from the chat state: a placeholder when there are no messages, then one row
 * per message, then a processing row while isProcessing is set.
 */
package com.tordabex.oni.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

internal class ChatListContent(
    private val uiState: State<ChatUiState>,
    private val viewModel: ChatViewModel
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        if (uiState.value.messages.isEmpty()) {
            lazyColumn.item(content = EmptyChatContent)
        }
        // Messages are read once into items, so the count, key, content type and row content all
        // index the same list.
        val items = uiState.value.messages
        lazyColumn.items(
            count = items.size,
            key = MessageKeyAt(MessageKey, items),
            contentType = MessageContentTypeAt(MessageContentType, items),
            itemContent = MessageItemContent(items, viewModel)
        )
        if (uiState.value.isProcessing) {
            lazyColumn.item(content = ChatProcessingContent(uiState))
        }
    }
}
