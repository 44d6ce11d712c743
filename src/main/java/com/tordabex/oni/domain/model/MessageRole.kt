package com.tordabex.oni.domain.model

/**
 * Who wrote a message; stored by name in the database.
 */
enum class MessageRole {
    USER,
    ASSISTANT,
    SYSTEM
}
