/*
 * Renders the legal block of a card as a composable lambda with a ColumnScope receiver. It places
 * one full-width Column, padded 16dp with 12dp between children, holding a heading, then a privacy
 * subheading and note, a divider, and a licenses subheading and note. All text is fixed, and it
 * reads colors and type only from MaterialTheme.
 */
package com.tordabex.oni.ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Card content of the About screen's legal section.
internal val LegalCardContent: @Composable ColumnScope.() -> Unit =
  {
        Column(
          modifier = Modifier.fillMaxWidth().padding(16.dp),
          verticalArrangement = Arrangement.spacedBy(12.dp),
          horizontalAlignment = Alignment.Start,
        ) {
          // Heading uses onSurface with titleMedium to stand apart from the primary-colored
          // subheadings below.
          Text(
            text = "Legal",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
          )
          // Each subheading pairs primary color and Medium weight with a bodySmall note in
          // onSurfaceVariant.
          Text(
            text = "Privacy Policy",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge,
          )
          // The two literals are joined into one string, so on-screen breaks come only from
          // wrapping.
          Text(
            text = "Oni Assistant does not collect, transmit, or store any personal data outside " +
              "your device. A full privacy policy will be available at launch.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
          )
          // Space on both sides of the divider comes from the column's 12dp spacedBy, not its own
          // padding.
          HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant,
          )
          // Styled like the privacy subheading so the two read as peers.
          Text(
            text = "Open Source Licenses",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge,
          )
          // Static text only, with no click handling on this or any other child.
          Text(
            text = "This application uses open-source libraries including Jetpack Compose, Hilt, Room, " +
              "llama.cpp, and others. A full list of licenses will be included in a future update.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
          )
        }
  }
