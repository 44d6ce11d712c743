/*
 * Edits the WhatsApp credentials held in WhatsAppConfigViewModel through three text fields, with
 * save, test and clear buttons, a status line and a dismissible test result. Each field shows the
 * view model's value and sends edits back, so typed text appears only once the state is updated.
 * While a save or a test is running, all three buttons are disabled.
 */
package com.tordabex.oni.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun WhatsAppConfigScreen(
    onBack: () -> Unit,
    viewModel: WhatsAppConfigViewModel = viewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // One flag covers both operations, so the buttons cannot start a test during a save, a save
    // during a test, or a clear during either.
    val busy = uiState.isSaving || uiState.isTesting

    Scaffold(
        topBar = {
            BackTopBar(title = "WhatsApp Configuration", onBack = onBack)
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The status comes from isConfigured, not from the text currently in the fields; it is
            // drawn in primary when configured and in error otherwise.
            Text(
                text = if (uiState.isConfigured) "Configured" else "Not configured",
                style = MaterialTheme.typography.titleMedium,
                color = if (uiState.isConfigured) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.error
                }
            )

            // singleLine keeps each credential on one line; the value is whatever uiState holds,
            // so updateAccessToken must write the edit back for typing to show.
            OutlinedTextField(
                value = uiState.accessToken,
                onValueChange = viewModel::updateAccessToken,
                label = { Text("Access Token") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = uiState.phoneNumberId,
                onValueChange = viewModel::updatePhoneNumberId,
                label = { Text("Phone Number ID") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = uiState.businessPhone,
                onValueChange = viewModel::updateBusinessPhone,
                label = { Text("Business Phone") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )

            // FlowRow wraps the buttons onto a new line when the width is too narrow for all
            // three.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Button(onClick = viewModel::saveCredentials, enabled = !busy) {
                    Text("Save")
                }
                OutlinedButton(onClick = viewModel::testConnection, enabled = !busy) {
                    Text("Test Connection")
                }
                OutlinedButton(onClick = viewModel::clearCredentials, enabled = !busy) {
                    Text("Clear")
                }
            }

            // The result card exists only while testResult is non-null; the text takes the free
            // width so Dismiss stays at the end.
            uiState.testResult?.let { result ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = result, modifier = Modifier.weight(1f))
                        TextButton(onClick = viewModel::dismissTestResult) {
                            Text("Dismiss")
                        }
                    }
                }
            }
        }
    }
}
