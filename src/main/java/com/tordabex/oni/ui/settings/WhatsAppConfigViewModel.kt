/*
 * Holds the editable WhatsApp credentials for a settings screen in one state flow, loaded once
 * from the credentials store when the view model is created. Field edits change only the in-memory
 * state. Saving and testing both write all three values to the store, then read isConfigured back
 * from it. Testing also sends a text message through the API client to the entered business phone
 * and reports the outcome as a message string.
 */
package com.tordabex.oni.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.oni.whatsapp.WhatsAppApiClient
import com.tordabex.oni.whatsapp.WhatsAppCredentialsStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WhatsAppConfigViewModel @Inject constructor(
    private val credentialsStore: WhatsAppCredentialsStore,
    private val apiClient: WhatsAppApiClient
) : ViewModel() {

    /**
     * The only writable copy of the screen state; every method below changes it through update so
     * that each change is a copy of the previous value.
     */
    private val _uiState = MutableStateFlow(WhatsAppConfigUiState())
    val uiState: StateFlow<WhatsAppConfigUiState> = _uiState.asStateFlow()

    init {
        loadCurrentCredentials()
    }

    private fun loadCurrentCredentials() {
        _uiState.update {
            it.copy(
                accessToken = credentialsStore.getAccessToken(),
                phoneNumberId = credentialsStore.getPhoneNumberId(),
                businessPhone = credentialsStore.getBusinessPhone(),
                isConfigured = credentialsStore.isConfigured()
            )
        }
    }

    fun updateAccessToken(token: String) {
        _uiState.update { it.copy(accessToken = token) }
    }

    fun updatePhoneNumberId(id: String) {
        _uiState.update { it.copy(phoneNumberId = id) }
    }

    fun updateBusinessPhone(phone: String) {
        _uiState.update { it.copy(businessPhone = phone) }
    }

    fun saveCredentials() {
        viewModelScope.launch {
            // isSaving is set before the snapshot is read, so the snapshot taken next already
            // carries the flag and the current field values.
            _uiState.update { it.copy(isSaving = true) }

            val state = _uiState.value
            credentialsStore.setAccessToken(state.accessToken)
            credentialsStore.setPhoneNumberId(state.phoneNumberId)
            credentialsStore.setBusinessPhone(state.businessPhone)

            // isConfigured is read back from the store instead of being worked out from the
            // fields, so the store's own rule decides it.
            _uiState.update {
                it.copy(
                    isSaving = false,
                    isConfigured = credentialsStore.isConfigured()
                )
            }
        }
    }

    fun testConnection() {
        viewModelScope.launch {
            _uiState.update { it.copy(isTesting = true, testResult = null) }

            val state = _uiState.value

            // The credentials are written before the blank-phone check, so even a test that stops
            // early replaces the stored values.
            credentialsStore.setAccessToken(state.accessToken)
            credentialsStore.setPhoneNumberId(state.phoneNumberId)
            credentialsStore.setBusinessPhone(state.businessPhone)

            val testPhone = state.businessPhone
            // A blank or whitespace-only phone ends the test with a prompt and does not refresh
            // isConfigured.
            if (testPhone.isBlank()) {
                _uiState.update {
                    it.copy(
                        isTesting = false,
                        testResult = "Please enter your business phone number to test."
                    )
                }
                return@launch
            }

            // The test message goes to the business phone number that was entered.
            val result = apiClient.sendTextMessage(
                testPhone,
                "Oni Assistant: Connection test successful!"
            )

            _uiState.update {
                it.copy(
                    isTesting = false,
                    testResult = if (result.success) {
                        "Connection successful! Test message sent."
                    } else {
                        "Connection failed: ${result.errorMessage}"
                    },
                    isConfigured = credentialsStore.isConfigured()
                )
            }
        }
    }

    /**
     * Runs synchronously and resets every field to its default, including the saving and testing
     * flags and any test result.
     */
    fun clearCredentials() {
        credentialsStore.clearAll()
        _uiState.update {
            WhatsAppConfigUiState()
        }
    }

    fun dismissTestResult() {
        _uiState.update { it.copy(testResult = null) }
    }
}
