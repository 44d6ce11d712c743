package com.tordabex.oni.domain.model

/**
 * Sealed, so exhaustive when expressions must handle all three subtypes; adding one forces
 * updating them.
 */
sealed class AssistantIntent {
    /** Pure conversational response — no tool needed. */
    data class ChatResponse(val query: String) : AssistantIntent()

    /** Call of a named tool with its parameters. */
    data class ToolCall(
        val toolName: String,
        val params: Map<String, String>
    ) : AssistantIntent()

    /**
     * Tool call that also carries the original query.
     */
    data class HybridResponse(
        val query: String,
        val toolName: String,
        val params: Map<String, String>
    ) : AssistantIntent()
}
