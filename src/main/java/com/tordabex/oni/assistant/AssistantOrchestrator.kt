/*
 * Turns each user message into a short stream of events. The message is recorded, an intent is
 * chosen by model-based routing or by rule-based routing, and the intent is sent to a chat, tool
 * or hybrid handler. Each handler adds its reply to the conversation manager and returns one final
 * event; failures become an Error event, and most paths also store an error message in the
 * history. Tool calls whose tool asks for confirmation are not run but parked in a shared map
 * until confirmAction or cancelAction removes them, so each parked action is run or cancelled at
 * most once. Tool names and action types are mapped both ways so that a parked action can be
 * rebuilt as a tool call.
 */
package com.tordabex.oni.assistant

import com.tordabex.oni.ai.InferenceEngine
import com.tordabex.oni.domain.model.ActionStatus
import com.tordabex.oni.domain.model.ActionType
import com.tordabex.oni.domain.model.AssistantAction
import com.tordabex.oni.domain.model.AssistantIntent
import com.tordabex.oni.domain.model.ConversationContext
import com.tordabex.oni.domain.model.Message
import com.tordabex.oni.domain.model.MessageRole
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONException
import org.json.JSONObject

/**
 * Being a singleton, one instance and one pending-action map serve every caller in the injector's
 * scope.
 */
@Singleton
class AssistantOrchestrator @Inject constructor(
    private val intentRouter: IntentRouter,
    private val toolExecutor: ToolExecutor,
    @Named("active") private val inferenceEngine: InferenceEngine,
    private val conversationManager: ConversationManager,
    private val responseBuilder: ResponseBuilder
) {
    
    /**
     * Keyed by AssistantAction.id; the atomic remove in confirmAction and cancelAction hands each
     * entry to exactly one of them.
     */
    private val pendingActions = ConcurrentHashMap<String, AssistantAction>()
    
    /**
     * Emits Thinking, then at most one ToolExecuting, then one FinalResponse or Error. The flow is
     * cold, so nothing runs until it is collected, and each collection stores the user message
     * again.
     */
    fun processMessage(userInput: String): Flow<OrchestratorEvent> = flow {
        try {
            // Sent before validation, so even blank input produces Thinking followed by Error, and
            // nothing is stored.
            emit(OrchestratorEvent.Thinking)
            
            if (userInput.isBlank()) {
                emit(OrchestratorEvent.Error("Input cannot be empty"))
                return@flow
            }
            
            val userMessage = Message(
                content = userInput,
                role = MessageRole.USER
            )
            // Stored before the context is read, so the context ends with this message;
            // buildPromptWithContext depends on that when it drops the last entry.
            conversationManager.addMessage(userMessage)
            
            val context = conversationManager.getCurrentContext()
            
            // Fall back to rule-based routing when the model is unavailable or LLM routing fails
            val intent: AssistantIntent = if (!inferenceEngine.isLoaded()) {
                intentRouter.route(userInput, context)
            } else {
                try {
                    intentRouter.routeWithLLM(userInput, context)
                } catch (e: Exception) {
                    intentRouter.route(userInput, context)
                }
            }
            
            when (intent) {
                is AssistantIntent.ChatResponse -> {
                    val response = handleChatResponse(intent, context)
                    emit(response)
                }
                
                is AssistantIntent.ToolCall -> {
                    emit(OrchestratorEvent.ToolExecuting(intent.toolName))
                    val response = handleToolCall(intent)
                    emit(response)
                }
                
                is AssistantIntent.HybridResponse -> {
                    emit(OrchestratorEvent.ToolExecuting(intent.toolName))
                    val response = handleHybridResponse(intent, context)
                    emit(response)
                }
            }
            
        } catch (e: Exception) {
            // Reached mainly by failures before dispatch, such as storing the message or
            // rule-based routing, because each handler catches its own exceptions.
            val errorMessage = "An error occurred: ${e.message ?: "Unknown error"}"
            emit(OrchestratorEvent.Error(errorMessage))
            
            val errorMsg = responseBuilder.buildErrorResponse(errorMessage)
            conversationManager.addMessage(errorMsg)
        }
    }.flowOn(Dispatchers.Default)
    
    private suspend fun handleChatResponse(
        intent: AssistantIntent.ChatResponse,
        context: ConversationContext
    ): OrchestratorEvent {
        return try {
            val prompt = buildPromptWithContext(intent.query, context)
            
            // Chat replies are capped at 256 tokens, while hybrid replies get 200.
            val responseText = inferenceEngine.generate(prompt, maxTokens = 256, temperature = 0.7f)
            // A tool request is answered as {"tool": NAME, "params": {...}}; it runs as a routed
            // tool call would, confirmation included.
            parseToolCall(responseText)?.let { return handleToolCall(it) }
            
            // Only plain text that did not parse as a tool request gets here.
            val assistantMessage = responseBuilder.buildChatResponse(responseText)
            conversationManager.addMessage(assistantMessage)
            
            OrchestratorEvent.FinalResponse(assistantMessage)
        } catch (e: Exception) {
            val errorMsg = responseBuilder.buildErrorResponse("Failed to generate response: ${e.message}")
            conversationManager.addMessage(errorMsg)
            OrchestratorEvent.Error("Failed to generate response: ${e.message}")
        }
    }
    
    private suspend fun handleToolCall(intent: AssistantIntent.ToolCall): OrchestratorEvent {
        return try {
            val tool = toolExecutor.getTool(intent.toolName)
            // An unknown tool name (null tool) skips confirmation and goes straight to execute,
            // which decides how to handle the name.
            if (tool != null && tool.requiresConfirmation(intent.params)) {
                val action = AssistantAction(
                    type = mapToolNameToActionType(intent.toolName),
                    label = intent.params["title"] as String? ?: intent.toolName,
                    parameters = intent.params,
                    status = ActionStatus.NEEDS_CONFIRMATION
                )
                
                // Parked before the confirmation message is built, so the id it shows can already
                // be confirmed or cancelled.
                pendingActions[action.id] = action
                
                val message = responseBuilder.buildConfirmationRequest(action)
                conversationManager.addMessage(message)
                
                return OrchestratorEvent.FinalResponse(message)
            }
            
            val toolResult = toolExecutor.execute(intent)
            
            val message = responseBuilder.buildToolResponse(intent.toolName, toolResult)
            conversationManager.addMessage(message)
            
            OrchestratorEvent.FinalResponse(message)
        } catch (e: Exception) {
            val errorMsg = responseBuilder.buildErrorResponse("Tool execution failed: ${e.message}")
            conversationManager.addMessage(errorMsg)
            OrchestratorEvent.Error("Tool execution failed: ${e.message}")
        }
    }
    
    private suspend fun handleHybridResponse(
        intent: AssistantIntent.HybridResponse,
        context: ConversationContext
    ): OrchestratorEvent {
        return try {
            // No confirmation check happens on this path; the tool runs at once, before any text
            // is generated.
            val toolResult = toolExecutor.execute(
                AssistantIntent.ToolCall(intent.toolName, intent.params)
            )
            
            val prompt = buildPromptWithContext(intent.query, context)
            
            // A generation failure does not abort the turn: the fixed sentence lets the tool
            // result still reach the user.
            val responseText = try {
                inferenceEngine.generate(prompt, maxTokens = 200, temperature = 0.7f)
            } catch (e: Exception) {
                "I've processed your request."
            }
            
            val message = responseBuilder.buildHybridResponse(responseText, intent.toolName, toolResult)
            conversationManager.addMessage(message)
            
            OrchestratorEvent.FinalResponse(message)
        } catch (e: Exception) {
            val errorMsg = responseBuilder.buildErrorResponse("Hybrid execution failed: ${e.message}")
            conversationManager.addMessage(errorMsg)
            OrchestratorEvent.Error("Hybrid execution failed: ${e.message}")
        }
    }
    
    suspend fun confirmAction(actionId: String): OrchestratorEvent {
        return try {
            // Removed before executing, so a second confirm with the same id returns Error, and a
            // failed execute leaves nothing to retry.
            val action = pendingActions.remove(actionId)
                ?: return OrchestratorEvent.Error("Action not found or already executed")
            
            // The tool name is rebuilt from the action type, so a call parked as "Set_Reminder"
            // runs as "set_reminder".
            val toolName = mapActionTypeToToolName(action.type)
            val intent = AssistantIntent.ToolCall(toolName, action.parameters)
            
            val toolResult = toolExecutor.execute(intent)
            
            val message = responseBuilder.buildToolResponse(toolName, toolResult)
            conversationManager.addMessage(message)
            
            OrchestratorEvent.FinalResponse(message)
        } catch (e: Exception) {
            OrchestratorEvent.Error("Failed to confirm action: ${e.message}")
        }
    }
    
    suspend fun cancelAction(actionId: String): OrchestratorEvent {
        return try {
            // Cancelling only drops the entry and posts a note; the tool is never run.
            val action = pendingActions.remove(actionId)
                ?: return OrchestratorEvent.Error("Action not found")
            
            val message = responseBuilder.buildChatResponse("Action cancelled: ${action.label}")
            conversationManager.addMessage(message)
            
            OrchestratorEvent.FinalResponse(message)
        } catch (e: Exception) {
            OrchestratorEvent.Error("Failed to cancel action: ${e.message}")
        }
    }
    
    private fun parseToolCall(responseText: String): AssistantIntent.ToolCall? {
        return try {
            // Expects an object with a "tool" string and a "params" object, e.g.
            // {"tool":"open_app","params":{"name":"Maps"}} gives ToolCall("open_app",
            // {name=Maps}). Non-JSON text or a missing key throws JSONException and yields null,
            // so the reply is treated as chat.
            val json = JSONObject(responseText)
            val params = json.getJSONObject("params")
            AssistantIntent.ToolCall(json.getString("tool"), params.keys().asSequence().associateWith { params.getString(it) })
        } catch (e: JSONException) {
            null
        }
    }
    
    private fun buildPromptWithContext(query: String, context: ConversationContext): String {
        // With history, the prompt looks like "USER: hi\nASSISTANT: hello\n\nUser:
        // <query>\n\nAssistant:". With no history, the bare query is sent with no role labels.
        // The context's last message is this turn's user message, which the query already holds.
        val recentContext = context.getLastMessages(6).dropLast(1)
        // getLastMessages(6) minus the current turn leaves up to five earlier messages; on a first
        // turn only the current message exists, so the list is empty.
        return if (recentContext.isEmpty()) {
            query
        } else {
            // role.name gives the enum constant, hence upper-case labels such as USER that differ
            // from the "User:" label used for the query.
            val contextString = recentContext.joinToString("\n") { msg ->
                "${msg.role.name}: ${msg.content}"
            }
            "$contextString\n\nUser: $query\n\nAssistant:"
        }
    }
    
    private fun mapToolNameToActionType(toolName: String): ActionType {
        // Matching ignores case, and any unmatched name falls to DEVICE_INFO.
        return when (toolName.lowercase()) {
            "device_info" -> ActionType.DEVICE_INFO
            "create_calendar_event" -> ActionType.CREATE_CALENDAR_EVENT
            "set_reminder" -> ActionType.SET_REMINDER
            "open_app" -> ActionType.OPEN_APP
            "smart_reply" -> ActionType.SMART_REPLY
            "send_whatsapp" -> ActionType.SEND_WHATSAPP
            "search_files" -> ActionType.SEARCH_FILES
            "rewrite" -> ActionType.REWRITE
            "draft_message" -> ActionType.DRAFT_MESSAGE
            "summarize" -> ActionType.SUMMARIZE
            else -> ActionType.DEVICE_INFO
        }
    }
    
    private fun mapActionTypeToToolName(actionType: ActionType): String {
        // The when covers every ActionType with no else branch, so adding an ActionType fails to
        // compile until it is given a tool name here.
        return when (actionType) {
            ActionType.SET_REMINDER -> "set_reminder"
            ActionType.CREATE_CALENDAR_EVENT -> "create_calendar_event"
            ActionType.OPEN_APP -> "open_app"
            ActionType.SEARCH_FILES -> "search_files"
            ActionType.DEVICE_INFO -> "device_info"
            ActionType.DRAFT_MESSAGE -> "draft_message"
            ActionType.SUMMARIZE -> "summarize"
            ActionType.REWRITE -> "rewrite"
            ActionType.SMART_REPLY -> "smart_reply"
            ActionType.SEND_WHATSAPP -> "send_whatsapp"
        }
    }
    
    fun getPendingActions(): List<AssistantAction> {
        // Returns a copy, so later confirms, cancels or new parked actions do not change the
        // returned list.
        return pendingActions.values.toList()
    }
    
    fun clearPendingActions() {
        // After clearing, confirming or cancelling one of the old ids returns an Error saying the
        // action was not found.
        pendingActions.clear()
    }
}
