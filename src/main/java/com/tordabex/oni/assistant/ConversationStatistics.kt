/*
 * Counts that summarise a conversation, each defaulting to zero.
 */
package com.tordabex.oni.assistant

data class ConversationStatistics(
    val totalMessages: Int = 0,
    val userMessages: Int = 0,
    val assistantMessages: Int = 0,
    val actionsExecuted: Int = 0
)
