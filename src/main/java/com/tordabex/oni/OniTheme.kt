/*
 * Holds the app's light and dark Material 3 colour schemes and the theme composable that chooses
 * between them. OniTheme maps the settings DataStore to the dark-theme flag and collects it as
 * Compose state. Each write to that key recomposes the content with the other scheme. Without a
 * stored value, and before DataStore first emits, the light scheme is used.
 */
package com.tordabex.oni

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.tordabex.oni.ui.settings.SettingsViewModel
import com.tordabex.oni.ui.settings.settingsDataStore
import kotlinx.coroutines.flow.map

// Brand colours: a deep indigo primary with a teal accent.
private val Indigo700 = Color(0xFF3949AB)
private val Indigo200 = Color(0xFFB4BCF5)
private val Indigo100 = Color(0xFFDDE1FF)
private val Indigo900 = Color(0xFF0E1A6B)
private val Teal700 = Color(0xFF00796B)
private val Teal200 = Color(0xFF80CBC4)
private val Teal50 = Color(0xFFD4F3EF)
private val Teal900 = Color(0xFF00332C)
private val Amber800 = Color(0xFF8A5100)
private val Amber200 = Color(0xFFFFCC80)

/**
 * Roles not set here keep the lightColorScheme defaults; background and surface use the same
 * colour.
 */
private val LightColors = lightColorScheme(
    primary = Indigo700,
    onPrimary = Color.White,
    primaryContainer = Indigo100,
    onPrimaryContainer = Indigo900,
    secondary = Teal700,
    onSecondary = Color.White,
    secondaryContainer = Teal50,
    onSecondaryContainer = Teal900,
    tertiary = Amber800,
    onTertiary = Color.White,
    background = Color(0xFFFBFBFF),
    onBackground = Color(0xFF1B1B21),
    surface = Color(0xFFFBFBFF),
    onSurface = Color(0xFF1B1B21),
    surfaceVariant = Color(0xFFE3E1EC),
    onSurfaceVariant = Color(0xFF46464F)
)

/**
 * Mirrors LightColors: the 200 tones become the accents and the 900 tones their on-colours.
 */
private val DarkColors = darkColorScheme(
    primary = Indigo200,
    onPrimary = Indigo900,
    primaryContainer = Color(0xFF2A3590),
    onPrimaryContainer = Indigo100,
    secondary = Teal200,
    onSecondary = Teal900,
    secondaryContainer = Color(0xFF005047),
    onSecondaryContainer = Teal50,
    tertiary = Amber200,
    onTertiary = Color(0xFF3F2400),
    background = Color(0xFF121318),
    onBackground = Color(0xFFE4E1E9),
    surface = Color(0xFF121318),
    onSurface = Color(0xFFE4E1E9),
    surfaceVariant = Color(0xFF46464F),
    onSurfaceVariant = Color(0xFFC7C5D0)
)

/**
 * App theme. The dark theme choice is read from the settings DataStore, so a change made in
 * Settings applies at once and is kept across restarts.
 */
@Composable
fun OniTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Keyed on the context so the same mapped flow survives recomposition; building a new flow on
    // each recomposition would restart collectAsState.
    val darkThemeFlow = remember(context) {
        context.settingsDataStore.data.map { prefs ->
            prefs[SettingsViewModel.DARK_THEME_KEY] ?: false
        }
    }
    // Starts false, so a dark-theme user sees the light scheme until the stored value arrives.
    val darkTheme by darkThemeFlow.collectAsState(initial = false)

    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
