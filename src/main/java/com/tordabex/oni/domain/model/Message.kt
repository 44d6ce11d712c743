/*
 * A conversation entry. Its id defaults to a random UUID and its timestamp to epoch milliseconds
 * at construction.
 */
package com.tordabex.oni.domain.model

import java.util.UUID

data class Message(
    val id: String = UUID.randomUUID().toString(),
    val content: String,
    val role: MessageRole,
    val timestamp: Long = System.currentTimeMillis(),
    val actions: List<AssistantAction> = emptyList(),
    val metadata: Map<String, String> = emptyMap()
)
