/*
 * An action attached to a Message. Its id defaults to a random UUID, its status to PENDING and its
 * result to null.
 */
package com.tordabex.oni.domain.model

import java.util.UUID

data class AssistantAction(
    val id: String = UUID.randomUUID().toString(),
    val type: ActionType,
    val label: String,
    val parameters: Map<String, String> = emptyMap(),
    val status: ActionStatus = ActionStatus.PENDING,
    val result: String? = null
)
