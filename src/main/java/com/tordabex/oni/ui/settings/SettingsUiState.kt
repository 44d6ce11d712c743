/*
 * Immutable settings screen state; defaults show an unloaded built-in engine with N/A model
 * details, voice input on and dark theme off.
 */
package com.tordabex.oni.ui.settings

data class SettingsUiState(
    val isDarkTheme: Boolean = false,
    val isVoiceInputEnabled: Boolean = true,
    val modelName: String = "Built-in rule-based engine",
    val modelSize: String = "N/A",
    val modelQuantization: String = "N/A",
    val isModelLoaded: Boolean = false,
    val showClearConfirmation: Boolean = false
)
