/*
 * Keeps the conversation in memory as a StateFlow and mirrors changes to ChatRepository.
 * addMessage updates memory first and then saves. updateMessage and clearHistory call the
 * repository first and change memory only if that call succeeds. loadHistory replaces the context
 * with recent stored messages, or with an empty context on failure. Exceptions from the repository
 * are caught here, so none reach callers.
 */
package com.tordabex.oni.assistant

import com.tordabex.oni.data.repository.ChatRepository
import com.tordabex.oni.domain.model.ActionStatus
import com.tordabex.oni.domain.model.ConversationContext
import com.tordabex.oni.domain.model.Message
import com.tordabex.oni.domain.model.MessageRole
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class ConversationManager @Inject constructor(
    private val chatRepository: ChatRepository
) {
    /**
     * Only this class writes the context, and observers read it through the read-only context
     * flow.
     */
    private val _context = MutableStateFlow(ConversationContext())
    val context: StateFlow<ConversationContext> = _context.asStateFlow()

    suspend fun addMessage(message: Message) {
        // Memory is updated before the save, so the message stays visible even if persisting
        // throws.
        _context.value = _context.value.addMessage(message)
        
        // Persist to database
        try {
            chatRepository.saveMessage(message)
        } catch (e: Exception) {
            // A failed save keeps the message in memory only
        }
    }

    suspend fun loadHistory(limit: Int = 50) {
        try {
            val messages = chatRepository.getRecentMessages(limit)
            // Replaces the whole context, dropping any messages already held in memory.
            _context.value = ConversationContext(messages)
        } catch (e: Exception) {
            // If loading fails, start with empty context
            _context.value = ConversationContext()
        }
    }

    suspend fun clearHistory() {
        try {
            chatRepository.clearHistory()
            // Memory is cleared only after the repository call returns without throwing.
            _context.value = ConversationContext()
        } catch (e: Exception) {
            // Context is left unchanged when clearing fails
        }
    }

    fun getCurrentContext(): ConversationContext {
        return _context.value
    }

    suspend fun getMessage(messageId: String): Message? {
        return _context.value.messages.find { it.id == messageId }
    }

    suspend fun updateMessage(message: Message) {
        try {
            chatRepository.saveMessage(message)
            
            // Update in context
            val updatedMessages = _context.value.messages.map {
                // Replaces each message with a matching id. If none matches, the list is unchanged
                // even though the message was still saved.
                if (it.id == message.id) message else it
            }
            _context.value = ConversationContext(updatedMessages)
        } catch (e: Exception) {
            // Context is left unchanged when saving fails
        }
    }

    fun getStatistics(): ConversationStatistics {
        val messages = _context.value.messages
        // For example, two messages carrying 3 and 1 actions, two of them COMPLETED, give
        // actionsExecuted 2.
        val actions = messages.flatMap { it.actions }
        
        return ConversationStatistics(
            totalMessages = messages.size,
            userMessages = messages.count { it.role == MessageRole.USER },
            assistantMessages = messages.count { it.role == MessageRole.ASSISTANT },
            actionsExecuted = actions.count { it.status == ActionStatus.COMPLETED }
        )
    }
}
