/*
 * Immutable WhatsApp configuration form state: credential fields start empty, flags mark saving,
 * testing and configured, and testResult is null when no result is held.
 */
package com.tordabex.oni.ui.settings

data class WhatsAppConfigUiState(
    val accessToken: String = "",
    val phoneNumberId: String = "",
    val businessPhone: String = "",
    val isSaving: Boolean = false,
    val isTesting: Boolean = false,
    val testResult: String? = null,
    val isConfigured: Boolean = false
)
