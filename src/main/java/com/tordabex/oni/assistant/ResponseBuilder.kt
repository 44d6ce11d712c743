/*
 * Wraps assistant output and tool results into Message objects, each tagged with a "type" metadata
 * entry so consumers can tell chats, tool results, errors, confirmations and system messages
 * apart. Tool outcomes pass through buildToolResponse, which turns a ToolResult into an
 * AssistantAction whose ActionType comes from the tool name. buildHybridResponse reuses that tool
 * message, joining its content and actions to chat text. The class holds no state, so its methods
 * can be called in any order.
 */
package com.tordabex.oni.assistant

import com.tordabex.oni.domain.model.ActionStatus
import com.tordabex.oni.domain.model.ActionType
import com.tordabex.oni.domain.model.AssistantAction
import com.tordabex.oni.domain.model.Message
import com.tordabex.oni.domain.model.MessageRole
import com.tordabex.oni.tools.ToolResult
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds structured responses for the assistant
 */
@Singleton
class ResponseBuilder @Inject constructor() {

    /**
     * Build a chat response message
     */
    fun buildChatResponse(content: String): Message {
        return Message(
            content = content,
            role = MessageRole.ASSISTANT,
            metadata = mapOf("type" to "chat")
        )
    }

    /**
     * Build a tool response with action result
     */
    fun buildToolResponse(
        toolName: String,
        result: ToolResult
    ): Message {
        // Both branches attach exactly one action, so callers can read actions.first() for the
        // outcome either way.
        return if (result.success) {
            // Null values in result.data become empty strings, because action parameters hold
            // strings; for example, a data value of 5 becomes "5" and a null becomes "".
            val action = AssistantAction(
                type = mapToolNameToActionType(toolName),
                label = toolName,
                parameters = result.data.mapValues { it.value?.toString() ?: "" },
                status = ActionStatus.COMPLETED,
                result = result.output
            )

            Message(
                content = result.output,
                role = MessageRole.ASSISTANT,
                actions = listOf(action),
                metadata = mapOf(
                    "type" to "tool_response",
                    "tool_name" to toolName
                )
            )
        } else {
            // No parameters are passed on failure, and the tool's error text is kept in result.
            val action = AssistantAction(
                type = mapToolNameToActionType(toolName),
                label = toolName,
                status = ActionStatus.FAILED,
                result = result.output // Add error message to result field
            )

            // The failure text is prefixed here, so hybrid responses inherit this wording.
            Message(
                content = "Failed to execute $toolName: ${result.output}",
                role = MessageRole.ASSISTANT,
                actions = listOf(action),
                metadata = mapOf(
                    "type" to "tool_error",
                    "tool_name" to toolName
                )
            )
        }
    }

    /**
     * Build a hybrid response (chat + action)
     */
    fun buildHybridResponse(
        chatContent: String,
        toolName: String,
        result: ToolResult
    ): Message {
        // Building the tool message first keeps content and action construction in one place; only
        // its content and actions are kept, and its metadata is replaced.
        val toolMessage = buildToolResponse(toolName, result)
        // With chat "Sure", a failed "set_reminder" and output "timeout", the content becomes
        // "Sure\n\nNote: Failed to execute set_reminder: timeout".
        return Message(
            content = if (result.success) {
                "$chatContent\n\n${toolMessage.content}"
            } else {
                "$chatContent\n\nNote: ${toolMessage.content}"
            },
            role = MessageRole.ASSISTANT,
            actions = toolMessage.actions,
            metadata = mapOf(
                "type" to "hybrid_response",
                "tool_name" to toolName,
                "has_chat" to "true"
            )
        )
    }

    /**
     * Build an error response
     */
    fun buildErrorResponse(error: String): Message {
        return Message(
            content = "I encountered an error: $error",
            role = MessageRole.ASSISTANT,
            metadata = mapOf(
                "type" to "error",
                "error_message" to error
            )
        )
    }

    /**
     * Build a confirmation request for an action
     */
    fun buildConfirmationRequest(action: AssistantAction): Message {
        // As an expression over the enum with no else branch, this when must cover every
        // ActionType, so adding a constant needs a new line here.
        val confirmationText = when (action.type) {
            // If parameters has no "phone_number" entry, the interpolation prints "null".
            ActionType.SEND_WHATSAPP -> "Shall I send this WhatsApp message to ${action.parameters["phone_number"]}?"
            ActionType.SET_REMINDER -> "Would you like me to set a reminder for '${action.label}'?"
            ActionType.CREATE_CALENDAR_EVENT -> "Shall I create a calendar event for '${action.label}'?"
            ActionType.OPEN_APP -> "Should I open ${action.label}?"
            ActionType.SEARCH_FILES -> "Do you want me to search for '${action.label}'?"
            ActionType.DEVICE_INFO -> "Would you like me to check ${action.label}?"
            ActionType.DRAFT_MESSAGE -> "Should I draft this message?"
            ActionType.SUMMARIZE -> "Would you like me to summarize this?"
            ActionType.REWRITE -> "Shall I rewrite this text?"
            ActionType.SMART_REPLY -> "Would you like these reply suggestions?"
        }

        // The action is copied with NEEDS_CONFIRMATION, leaving the caller's instance unchanged,
        // and its id is recorded under "action_id".
        return Message(
            content = confirmationText,
            role = MessageRole.ASSISTANT,
            actions = listOf(action.copy(status = ActionStatus.NEEDS_CONFIRMATION)),
            metadata = mapOf(
                "type" to "confirmation_request",
                "action_id" to action.id
            )
        )
    }

    /**
     * Build system message
     */
    fun buildSystemMessage(content: String): Message {
        // This is the only builder that uses the SYSTEM role instead of ASSISTANT.
        return Message(
            content = content,
            role = MessageRole.SYSTEM,
            metadata = mapOf("type" to "system")
        )
    }

    /**
     * Map tool name to action type
     */
    private fun mapToolNameToActionType(toolName: String): ActionType {
        // Matching ignores case, so "Set_Reminder" maps like "set_reminder"; any unrecognised name
        // falls back to DEVICE_INFO.
        return when (toolName.lowercase()) {
            "send_whatsapp" -> ActionType.SEND_WHATSAPP
            "set_reminder" -> ActionType.SET_REMINDER
            "create_calendar_event" -> ActionType.CREATE_CALENDAR_EVENT
            "search_files" -> ActionType.SEARCH_FILES
            "open_app" -> ActionType.OPEN_APP
            "summarize" -> ActionType.SUMMARIZE
            "rewrite" -> ActionType.REWRITE
            "smart_reply" -> ActionType.SMART_REPLY
            "device_info" -> ActionType.DEVICE_INFO
            "draft_message" -> ActionType.DRAFT_MESSAGE
            else -> ActionType.DEVICE_INFO
        }
    }
}
