/*
 * Shows a static About page: the app name from string resources, a tagline and a version line,
 * then the legal card, all centered in a column that scrolls under a back-arrow top bar whose
 * arrow calls onBack.
 */
package com.tordabex.oni.ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tordabex.oni.R
import com.tordabex.oni.ui.settings.BackTopBar

@Composable
fun AboutScreen(onBack: () -> Unit) {
    // The Scaffold's inner padding is applied before verticalScroll so the content starts below
    // the top bar, while the 16dp padding after it sits inside the scrolled content and scrolls
    // with it.
    Scaffold(
        topBar = {
            BackTopBar(title = "About", onBack = onBack)
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                text = "On-device assistant",
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                text = "Version 1.0",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Card's content slot is a ColumnScope lambda, so the shared LegalCardContent value
            // can be called directly as its body.
            Card(modifier = Modifier.fillMaxWidth()) {
                LegalCardContent()
            }
        }
    }
}
