/*
 * Renders one assistant action as a Material 3 card in which the background, header icon tint,
 * status label and trailing indicator all follow action.status. Parameters are listed as key/value
 * rows, and a non-null result appears in a nested translucent card. Confirm and Dismiss buttons
 * are shown only while the action needs confirmation, and they call the caller's lambdas. Private
 * extensions map the type to an icon, the status to a label and snake_case keys to spaced words,
 * and they supply fixed green success colors.
 */
package com.tordabex.oni.ui.chat.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.oni.domain.model.ActionStatus
import com.tordabex.oni.domain.model.ActionType
import com.tordabex.oni.domain.model.AssistantAction

/**
 * Holds no state of its own, so every visual change comes from the caller recomposing with an
 * updated action. The caller's modifier applies to the outer card and is extended with
 * fillMaxWidth. onConfirm and onDismiss are reachable only through the buttons in the
 * NEEDS_CONFIRMATION branch below.
 */
@Composable
fun ActionCard(
    action: AssistantAction,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // COMPLETED uses the translucent green from getSuccessContainer, FAILED and EXECUTING use
    // theme containers, and PENDING and NEEDS_CONFIRMATION fall through to surfaceVariant via
    // else.
    val containerColor = when (action.status) {
        ActionStatus.COMPLETED -> MaterialTheme.colorScheme.getSuccessContainer()
        ActionStatus.FAILED -> MaterialTheme.colorScheme.errorContainer
        ActionStatus.EXECUTING -> MaterialTheme.colorScheme.secondaryContainer
        else -> MaterialTheme.colorScheme.surfaceVariant
    }

    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header with icon and title
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The header icon is decorative, with a null contentDescription, because the label
                // and status text carry the meaning. Its tint pairs with the container chosen
                // above for COMPLETED and FAILED only.
                Icon(
                    imageVector = action.type.getActionIcon(),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = when (action.status) {
                        ActionStatus.COMPLETED -> MaterialTheme.colorScheme.getOnSuccessContainer()
                        ActionStatus.FAILED -> MaterialTheme.colorScheme.onErrorContainer
                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )

                // weight(1f) gives this text column all the width left after the fixed-size icons,
                // which pins the status indicator to the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    // The title color is onSurfaceVariant for every status, whichever container
                    // color was picked.
                    Text(
                        text = action.label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The status line uses the same color at 70% alpha so it reads as secondary to
                    // the label.
                    Text(
                        text = action.status.getStatusText(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Status indicator
                when (action.status) {
                    // Each status gets at most one 20dp trailing element, which keeps the header
                    // height steady as the status changes.
                    ActionStatus.COMPLETED -> {
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = "Completed",
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.getOnSuccessContainer()
                        )
                    }

                    ActionStatus.FAILED -> {
                        Icon(
                            imageVector = Icons.Default.Error,
                            contentDescription = "Failed",
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.onErrorContainer
                        )
                    }

                    // The spinner has no progress value, so it animates indefinitely until the
                    // status leaves EXECUTING.
                    ActionStatus.EXECUTING -> {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp
                        )
                    }

                    else -> { /* No status indicator */
                    }
                }
            }

            // Parameters
            if (action.parameters.isNotEmpty()) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Each entry is destructured into key and value, and rows appear in the
                    // iteration order of parameters.
                    action.parameters.forEach { (key, value) ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The key is shown with underscores turned into spaces plus a colon,
                            // so "due_date" becomes "due date:".
                            Text(
                                text = "${key.formatParameterKey()}:",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodySmall
                            )
                            // The value is rendered as-is at 80% alpha. A long value wraps within
                            // the remaining row width.
                            Text(
                                text = value,
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }

            // Result
            action.result?.let { result ->
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface.copy(
                            alpha = 0.5f
                        )
                    )
                ) {
                    // The result is shown for any status whenever it is non-null, not only for
                    // COMPLETED.
                    Text(
                        text = result,
                        modifier = Modifier.padding(12.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Confirmation
            if (action.status == ActionStatus.NEEDS_CONFIRMATION) {
                // Both buttons take weight(1f) inside a full-width row, so they split the width
                // equally, with Dismiss on the left.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f)
                    ) {
                        Text("Dismiss")
                    }
                    Button(
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary
                        )
                    ) {
                        Text("Confirm")
                    }
                }
            }
        }
    }
}

/**
 * The when has no else, so it must cover every ActionType, and adding a constant breaks
 * compilation until it is mapped here. Several types share one icon, for example OPEN_APP and
 * DEVICE_INFO.
 */
private fun ActionType.getActionIcon() = when (this) {
    ActionType.SET_REMINDER -> Icons.Default.Notifications
    ActionType.CREATE_CALENDAR_EVENT -> Icons.Default.Event
    ActionType.OPEN_APP -> Icons.Default.PhoneAndroid
    ActionType.SEARCH_FILES -> Icons.Default.Search
    ActionType.DEVICE_INFO -> Icons.Default.PhoneAndroid
    ActionType.DRAFT_MESSAGE -> Icons.Default.Message
    ActionType.SUMMARIZE -> Icons.Default.Lightbulb
    ActionType.REWRITE -> Icons.Default.Lightbulb
    ActionType.SMART_REPLY -> Icons.Default.Message
    ActionType.SEND_WHATSAPP -> Icons.Default.Send
}

/**
 * The when is exhaustive over the five statuses, so any new status also needs a label here.
 */
private fun ActionStatus.getStatusText() = when (this) {
    ActionStatus.COMPLETED -> "Completed"
    ActionStatus.FAILED -> "Failed"
    ActionStatus.EXECUTING -> "Executing..."
    ActionStatus.PENDING -> "Pending"
    ActionStatus.NEEDS_CONFIRMATION -> "Needs confirmation"
}

/**
 * Splits on every underscore and rejoins with single spaces, leaving letter case alone. For
 * example, "event_title" gives "event title", and "__a" gives "  a" with two leading spaces.
 */
private fun String.formatParameterKey(): String {
    return split("_").joinToString(" ")
}

// Extension functions for color scheme
private fun ColorScheme.getSuccessContainer(): Color {
    // Returns the same green at 20% alpha whatever the receiver scheme holds, so the success
    // background does not follow the app theme.
    return Color(0xFF22C55E).copy(alpha = 0.2f) // Light green
}

private fun ColorScheme.getOnSuccessContainer(): Color {
    // Returns an opaque dark green, also independent of the receiver scheme, used for the
    // COMPLETED header icon and check mark tints.
    return Color(0xFF166534) // Dark green
}
