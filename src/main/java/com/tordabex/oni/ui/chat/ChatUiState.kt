/*
 * Immutable snapshot of chat screen state, holding messages, status flags and text, and optional
 * tool, confirmation and error values.
 */
package com.tordabex.oni.ui.chat

import com.tordabex.oni.domain.model.AssistantAction
import com.tordabex.oni.domain.model.Message

/**
 * Defaults give the starting state: no messages, null optional values, and all three flags false.
 */
data class ChatUiState(
    val messages: List<Message> = emptyList(),
    val isProcessing: Boolean = false,
    val isModelLoaded: Boolean = false,
    val modelStatusText: String = "Built-in assistant ready",
    val currentToolExecution: String? = null,
    val pendingConfirmation: AssistantAction? = null,
    val error: String? = null,
    val isVoiceInputActive: Boolean = false
)
