package com.tordabex.oni.domain.model

data class ConversationContext(
    val messages: List<Message> = emptyList(),
    val maxContextMessages: Int = 20
) {
    /**
     * Discard oldest messages beyond [maxContextMessages].
     */
    fun trimmed(): ConversationContext {
        // Keeps the newest maxContextMessages; e.g. 23 messages with limit 20 drops the first 3.
        return if (messages.size > maxContextMessages) {
            copy(messages = messages.takeLast(maxContextMessages))
        } else {
            // Returns the same instance when within the limit, so no copy is made.
            this
        }
    }

    /**
     * Append a new message to the conversation context.
     */
    fun addMessage(message: Message): ConversationContext {
        val updatedMessages = messages + message
        // Trimming after each append keeps contexts built through addMessage at or below the
        // limit.
        return copy(messages = updatedMessages).trimmed()
    }

    /**
     * Format the conversation as a prompt string, each message prefixed with its role label.
     */
    fun toPromptString(): String {
        return messages.joinToString(separator = "\n\n") { message ->
            val roleLabel = when (message.role) {
                MessageRole.USER -> "User"
                MessageRole.ASSISTANT -> "Assistant"
                MessageRole.SYSTEM -> "System"
            }
            "$roleLabel: ${message.content}"
        }
    }

    /**
     * Returns the last N messages.
     */
    fun getLastMessages(count: Int): List<Message> {
        // Returns every message when count exceeds the size; a negative count throws.
        return messages.takeLast(count)
    }

    /**
     * Clear conversation and start fresh.
     */
    fun clear(): ConversationContext = copy(messages = emptyList())
}
