/*
 * Kinds of operation an AssistantAction names through its type field.
 */
package com.tordabex.oni.domain.model

enum class ActionType {
    SET_REMINDER,
    CREATE_CALENDAR_EVENT,
    OPEN_APP,
    SEARCH_FILES,
    DEVICE_INFO,
    DRAFT_MESSAGE,
    SUMMARIZE,
    REWRITE,
    SMART_REPLY,
    SEND_WHATSAPP
}
