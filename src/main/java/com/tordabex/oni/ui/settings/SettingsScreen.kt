/*
 * Lays out the settings page from SettingsViewModel's state: theme and voice switches, read-only
 * model details, a clear-history button, and links to the WhatsApp and About screens. Every
 * control hands the user's action straight to a view model method or a navigation callback, so the
 * screen keeps no state of its own. Clearing history takes two steps: the button only requests
 * confirmation, and the dialog shows while showClearConfirmation is true, confirming or dismissing
 * through the view model. BackTopBar, defined at the end, is also used by the About and WhatsApp
 * screens.
 */
package com.tordabex.oni.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenWhatsAppConfig: () -> Unit,
    onOpenAbout: () -> Unit,
    viewModel: SettingsViewModel = viewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the screen's lifecycle is below STARTED,
    // unlike the plain collectAsState used on the chat and WhatsApp screens.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            BackTopBar(title = "Settings", onBack = onBack)
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            SectionHeader("Appearance")
            // The switch shows the stored value and passes the new one to the view model; it moves
            // only once uiState reflects the change.
            SwitchRow(
                label = "Dark theme",
                checked = uiState.isDarkTheme,
                onCheckedChange = viewModel::setDarkTheme,
                tag = "dark_theme_switch"
            )
            HorizontalDivider()

            SectionHeader("Voice")
            SwitchRow(
                label = "Voice input",
                checked = uiState.isVoiceInputEnabled,
                onCheckedChange = viewModel::setVoiceInputEnabled,
                tag = "voice_input_switch"
            )
            HorizontalDivider()

            SectionHeader("Model")
            // Model details are shown exactly as the view model supplies them; nothing here
            // formats them.
            InfoRow(label = "Name", value = uiState.modelName)
            InfoRow(label = "Size", value = uiState.modelSize)
            InfoRow(label = "Quantization", value = uiState.modelQuantization)
            HorizontalDivider()

            SectionHeader("Chat")
            // This only asks for confirmation; deletion goes through confirmClearHistory in the
            // dialog below.
            OutlinedButton(
                onClick = viewModel::requestClearHistory,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Clear chat history")
            }
            HorizontalDivider()

            SectionHeader("Integrations")
            LinkRow(label = "WhatsApp Configuration", onClick = onOpenWhatsAppConfig)
            HorizontalDivider()

            SectionHeader("About")
            LinkRow(label = "About Oni", onClick = onOpenAbout)
        }
    }

    // AlertDialog opens in its own window, so placing it after the Scaffold does not affect the
    // layout. Tapping outside or pressing back calls dismissClearConfirmation, as Cancel does.
    if (uiState.showClearConfirmation) {
        AlertDialog(
            onDismissRequest = viewModel::dismissClearConfirmation,
            title = { Text("Clear chat history?") },
            text = { Text("All messages in the conversation will be deleted.") },
            confirmButton = {
                TextButton(onClick = viewModel::confirmClearHistory) {
                    Text("Clear")
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissClearConfirmation) {
                    Text("Cancel")
                }
            }
        )
    }
}

@Composable
private fun SectionHeader(title: String) {
    // The top padding adds to the column's 8dp spacing to set each section apart.
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 8.dp)
    )
}

@Composable
private fun SwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    tag: String
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f)
        )
        // The test tag lets UI tests find each switch without relying on its label.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.testTag(tag)
        )
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // The label takes the spare width, so the value sits at the end with at least 16dp between
    // them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f)
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun LinkRow(label: String, onClick: () -> Unit) {
    // clickable comes before the padding, so the touch area includes the 12dp vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f)
        )
        // The arrow has no content description because the label already names the row.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null
        )
    }
}

/** Top bar of a screen opened from another, with a back arrow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackTopBar(title: String, onBack: () -> Unit) {
    // The back arrow only calls onBack; the caller decides what going back does.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        }
    )
}
