/*
 * Lifecycle states an AssistantAction can carry; new actions default to PENDING.
 */
package com.tordabex.oni.domain.model

enum class ActionStatus {
    PENDING,
    EXECUTING,
    COMPLETED,
    FAILED,
    NEEDS_CONFIRMATION
}
