package com.tordabex.oni.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.oni.ai.ModelManager
import com.tordabex.oni.ai.ModelState
import com.tordabex.oni.assistant.ConversationManager
import com.tordabex.oni.assistant.OrchestratorEvent
import com.tordabex.oni.deeplink.DeeplinkData
import com.tordabex.oni.domain.model.Message
import com.tordabex.oni.domain.model.MessageRole
import com.tordabex.oni.domain.usecase.ExecuteActionUseCase
import com.tordabex.oni.domain.usecase.ProcessMessageUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the chat screen.
 * Manages conversation state and orchestrates AI interactions.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    private val processMessageUseCase: ProcessMessageUseCase,
    private val executeActionUseCase: ExecuteActionUseCase,
    private val modelManager: ModelManager,
    private val conversationManager: ConversationManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    private val _deeplinkData = MutableStateFlow<DeeplinkData?>(null)
    val deeplinkData: StateFlow<DeeplinkData?> = _deeplinkData.asStateFlow()

    private val historyLoad: Job

    init {
        observeModelState()
        historyLoad = loadConversationHistory()
        observeClearedHistory()
        // The model loaded in an earlier run is restored when the app starts.
        viewModelScope.launch { modelManager.loadLastUsedModel() }
    }

    private fun observeModelState() {
        viewModelScope.launch {
            modelManager.modelState.collect { state ->
                _uiState.update {
                    it.copy(
                        isModelLoaded = state is ModelState.Loaded,
                        modelStatusText = when (state) {
                            is ModelState.NotLoaded -> "Built-in assistant ready"
                            is ModelState.Loading -> "Loading model: ${(state.progress * 100).toInt()}%"
                            is ModelState.Loaded -> "AI Model: ${state.info.name}"
                            is ModelState.Error -> "Error: ${state.message}"
                        }
                    )
                }
            }
        }
    }

    private fun loadConversationHistory(): Job {
        return viewModelScope.launch {
            try {
                // History must be loaded before reading the current context, or messages would not
                // include it. On failure, messages are left unchanged.
                conversationManager.loadHistory()
                val history = conversationManager.getCurrentContext().messages
                _uiState.update { it.copy(messages = history) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Failed to load history: ${e.message}") }
            }
        }
    }

    /**
     * History cleared elsewhere (Settings) empties the chat too.
     */
    private fun observeClearedHistory() {
        viewModelScope.launch {
            conversationManager.context.collect { context ->
                if (context.messages.isEmpty()) _uiState.update { it.copy(messages = emptyList()) }
            }
        }
    }

    /**
     * Sends a user message to the AI orchestrator.
     */
    fun sendMessage(input: String) {
        // Blank or whitespace-only input is dropped before any state change, so no empty bubble
        // appears and the orchestrator is not called.
        if (input.isBlank()) return

        viewModelScope.launch {
            // A message sent at start (a deeplink) waits for the history, which would replace it.
            historyLoad.join()

            // Add user message to UI immediately
            val userMessage = Message(
                content = input,
                role = MessageRole.USER
            )

            // Clearing error, currentToolExecution and pendingConfirmation here keeps a tool label
            // or pending confirmation from the previous turn from showing during the new one. The
            // user message goes into UI state only; this class saves only the assistant reply.
            _uiState.update {
                it.copy(
                    messages = it.messages + userMessage,
                    isProcessing = true,
                    error = null,
                    currentToolExecution = null,
                    pendingConfirmation = null
                )
            }

            // Process through orchestrator
            processMessageUseCase(input)
                .catch { error ->
                    _uiState.update {
                        // The catch operator only sees exceptions from the upstream flow; anything
                        // thrown inside collect below is not handled here.
                        it.copy(
                            isProcessing = false,
                            error = "Error processing message: ${error.message}"
                        )
                    }
                }
                .collect { event ->
                    handleOrchestratorEvent(event)
                }
        }
    }

    private fun handleOrchestratorEvent(event: OrchestratorEvent) {
        when (event) {
            is OrchestratorEvent.Thinking -> {
                _uiState.update { it.copy(isProcessing = true) }
            }

            is OrchestratorEvent.PartialResponse -> {
                // Partial text is not shown; only the loading flag is kept on
                _uiState.update { it.copy(isProcessing = true) }
            }

            is OrchestratorEvent.ToolExecuting -> {
                _uiState.update { it.copy(isProcessing = true, currentToolExecution = event.toolName) }
            }

            is OrchestratorEvent.ActionConfirmation -> {
                // Loading stops so the user can answer the confirmation prompt for event.action.
                _uiState.update { it.copy(isProcessing = false, currentToolExecution = null, pendingConfirmation = event.action) }
            }

            is OrchestratorEvent.FinalResponse -> {
                _uiState.update { state ->
                    state.copy(
                        messages = state.messages + event.message,
                        isProcessing = false,
                        currentToolExecution = null,
                        pendingConfirmation = null
                    )
                }

                // Save assistant message to history
                viewModelScope.launch {
                    // Saved in its own coroutine so the UI update above does not wait on storage.
                    conversationManager.addMessage(event.message)
                }
            }

            is OrchestratorEvent.Error -> {
                _uiState.update {
                    it.copy(
                        isProcessing = false,
                        error = event.message,
                        currentToolExecution = null
                    )
                }
            }
        }
    }

    /**
     * Confirms execution of a pending action.
     */
    fun confirmAction(actionId: String) {
        viewModelScope.launch {
            // The pending action is removed from state before execution starts, so the
            // confirmation prompt disappears at once.
            _uiState.update { it.copy(isProcessing = true, pendingConfirmation = null) }

            try {
                val result = executeActionUseCase(actionId)
                // The result goes through the same handler as streamed events, so a FinalResponse
                // is appended and saved the same way.
                handleOrchestratorEvent(result)
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isProcessing = false,
                        error = "Failed to execute action: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Clears the current error message.
     */
    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Toggles voice input mode.
     */
    fun toggleVoiceInput() {
        _uiState.update { it.copy(isVoiceInputActive = !it.isVoiceInputActive) }
    }

    /**
     * Handles incoming deeplink data.
     */
    fun handleDeeplink(data: DeeplinkData) {
        // The deeplink is stored even when it carries no message or a blank one.
        _deeplinkData.value = data

        // Auto-send message if provided
        data.message?.let { message ->
            if (message.isNotBlank()) {
                sendMessage(message)
            }
        }
    }

    /**
     * Clears the current deeplink data.
     */
    fun clearDeeplink() {
        _deeplinkData.value = null
    }

    /**
     * Clears the conversation history and resets the UI state.
     */
    fun clearChat() {
        viewModelScope.launch {
            try {
                conversationManager.clearHistory()
                // Only reached when clearHistory succeeds; the reset also returns isModelLoaded
                // and modelStatusText to ChatUiState defaults until modelState emits again.
                _uiState.update { ChatUiState() }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(error = "Failed to clear chat: ${e.message}")
                }
            }
        }
    }
}
