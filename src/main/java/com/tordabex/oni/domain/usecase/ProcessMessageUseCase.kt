package com.tordabex.oni.domain.usecase

import com.tordabex.oni.assistant.AssistantOrchestrator
import com.tordabex.oni.assistant.OrchestratorEvent
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Sends one user message through the orchestrator and streams its events.
 */
class ProcessMessageUseCase @Inject constructor(
    private val orchestrator: AssistantOrchestrator
) {
    operator fun invoke(input: String): Flow<OrchestratorEvent> = orchestrator.processMessage(input)
}
