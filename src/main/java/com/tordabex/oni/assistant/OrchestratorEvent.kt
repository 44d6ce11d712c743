/*
 * A sealed set of events, so a when expression can match every case: a Thinking marker, partial
 * text, a final Message, a tool name, an action for confirmation, or error text.
 */
package com.tordabex.oni.assistant

import com.tordabex.oni.domain.model.AssistantAction
import com.tordabex.oni.domain.model.Message

sealed class OrchestratorEvent {
    object Thinking : OrchestratorEvent()
    data class PartialResponse(val text: String) : OrchestratorEvent()
    data class FinalResponse(val message: Message) : OrchestratorEvent()
    data class ToolExecuting(val toolName: String) : OrchestratorEvent()
    data class ActionConfirmation(val action: AssistantAction) : OrchestratorEvent()
    data class Error(val message: String) : OrchestratorEvent()
}
