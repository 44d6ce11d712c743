/*
 * Invoking it passes the action id to the orchestrator's confirmAction and returns the single
 * event that call produces.
 */
package com.tordabex.oni.domain.usecase

import com.tordabex.oni.assistant.AssistantOrchestrator
import com.tordabex.oni.assistant.OrchestratorEvent
import javax.inject.Inject

/**
 * Runs a pending action the user confirmed.
 */
class ExecuteActionUseCase @Inject constructor(
    private val orchestrator: AssistantOrchestrator
) {
    suspend operator fun invoke(actionId: String): OrchestratorEvent = orchestrator.confirmAction(actionId)
}
