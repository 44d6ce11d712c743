/*
 * Builds the settings screen state by merging two streams into one StateFlow: the stored theme and
 * voice preferences from the settings DataStore, and the model manager's load state. Each stream
 * is collected in its own viewModelScope coroutine started from init. Both collectors write
 * through update with copy, so each changes only its own fields and neither overwrites the
 * other's. The setters write to the DataStore rather than to the state, and the new values come
 * back through the preference collector. The clear-history dialog flag is the only uiState field
 * that the public methods set directly.
 */
package com.tordabex.oni.ui.settings

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.oni.ai.ModelManager
import com.tordabex.oni.ai.ModelState
import com.tordabex.oni.assistant.ConversationManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the settings screen.
 */
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val modelManager: ModelManager,
    private val conversationManager: ConversationManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    companion object {
        // These key names are the identifiers stored on disk, so renaming them loses previously
        // saved values.
        val DARK_THEME_KEY = booleanPreferencesKey("dark_theme")
        val VOICE_INPUT_KEY = booleanPreferencesKey("voice_input_enabled")
    }

    /**
     * Both collectors run for the ViewModel's lifetime and stop when viewModelScope is cancelled.
     */
    init {
        observePreferences()
        observeModelState()
    }

    /** Observe theme and voice preferences from DataStore */
    private fun observePreferences() {
        viewModelScope.launch {
            // Missing keys fall back to dark theme off and voice input on, so before anything is
            // saved the screen shows a light theme with voice enabled.
            context.settingsDataStore.data
                .map { prefs ->
                    Pair(
                        prefs[DARK_THEME_KEY] ?: false,
                        prefs[VOICE_INPUT_KEY] ?: true
                    )
                }
                .collect { (darkTheme, voiceInput) ->
                    _uiState.update {
                        it.copy(
                            isDarkTheme = darkTheme,
                            isVoiceInputEnabled = voiceInput
                        )
                    }
                }
        }
    }

    /** Observe model state changes to update UI */
    private fun observeModelState() {
        viewModelScope.launch {
            // Every state sets all four model fields, so a size or quantization left over from an
            // earlier Loaded state is always replaced. Only Loaded sets isModelLoaded to true.
            modelManager.modelState.collect { state ->
                _uiState.update { current ->
                    when (state) {
                        is ModelState.NotLoaded -> current.copy(
                            modelName = "Built-in rule-based engine",
                            modelSize = "N/A",
                            modelQuantization = "N/A",
                            isModelLoaded = false
                        )
                        is ModelState.Loading -> current.copy(
                            modelName = "Loading...",
                            modelSize = "N/A",
                            modelQuantization = "N/A",
                            isModelLoaded = false
                        )
                        is ModelState.Loaded -> current.copy(
                            modelName = state.info.name,
                            modelSize = formatBytes(state.info.sizeBytes),
                            modelQuantization = state.info.quantization,
                            isModelLoaded = true
                        )
                        is ModelState.Error -> current.copy(
                            modelName = "Error: ${state.message}",
                            modelSize = "N/A",
                            modelQuantization = "N/A",
                            isModelLoaded = false
                        )
                    }
                }
            }
        }
    }

    /** Toggle dark theme */
    fun setDarkTheme(enabled: Boolean) {
        viewModelScope.launch {
            // The edit call suspends, hence the coroutine. uiState changes only when the data flow
            // re-emits the written value.
            context.settingsDataStore.edit { prefs ->
                prefs[DARK_THEME_KEY] = enabled
            }
        }
    }

    /** Toggle voice input */
    fun setVoiceInputEnabled(enabled: Boolean) {
        viewModelScope.launch {
            context.settingsDataStore.edit { prefs ->
                prefs[VOICE_INPUT_KEY] = enabled
            }
        }
    }

    /** Request to clear chat history — shows confirmation dialog first */
    fun requestClearHistory() {
        // This only raises the flag, and nothing is cleared until confirmClearHistory runs.
        _uiState.update { it.copy(showClearConfirmation = true) }
    }

    /** Dismiss the clear history confirmation dialog */
    fun dismissClearConfirmation() {
        _uiState.update { it.copy(showClearConfirmation = false) }
    }

    /** Confirm clearing chat history */
    fun confirmClearHistory() {
        viewModelScope.launch {
            // The flag is reset only after clearHistory returns, so the dialog stays shown while
            // clearing is in progress.
            conversationManager.clearHistory()
            _uiState.update { it.copy(showClearConfirmation = false) }
        }
    }

    /** Format bytes to human-readable string */
    private fun formatBytes(bytes: Long): String {
        // Zero or negative sizes show as N/A instead of a number.
        if (bytes <= 0) return "N/A"
        val units = arrayOf("B", "KB", "MB", "GB")
        var size = bytes.toDouble()
        var unitIndex = 0
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For example, 1536
        // gives 1.5 KB and 3000000000 gives 2.8 GB. Larger sizes stay in GB, so 5 TB shows as
        // 5120.0 GB.
        while (size >= 1024 && unitIndex < units.size - 1) {
            size /= 1024
            unitIndex++
        }
        // The format uses the default locale, so the decimal separator can be a comma.
        return "%.1f %s".format(size, units[unitIndex])
    }
}
