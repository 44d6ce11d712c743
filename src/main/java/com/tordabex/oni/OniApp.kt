/*
 * Top-level composable that shows one of four screens, chosen by a single saved enum value. Each
 * screen gets lambdas that set that value to its destination. A BackHandler moves to parent() on
 * system back, so system back and the screens' own back buttons end on the same screen.
 */
package com.tordabex.oni

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.tordabex.oni.ui.about.AboutScreen
import com.tordabex.oni.ui.chat.ChatScreen
import com.tordabex.oni.ui.settings.SettingsScreen
import com.tordabex.oni.ui.settings.WhatsAppConfigScreen

/** The app's screens. WhatsApp configuration and About are opened from Settings. */
private enum class OniScreen {
    CHAT,
    SETTINGS,
    WHATSAPP_CONFIG,
    ABOUT
}

/** The screen each one returns to on back. */
private fun OniScreen.parent(): OniScreen = when (this) {
    // CHAT maps to itself only to keep the when exhaustive; the BackHandler is disabled on CHAT,
    // so back never asks for its parent.
    OniScreen.CHAT -> OniScreen.CHAT
    OniScreen.SETTINGS -> OniScreen.CHAT
    OniScreen.WHATSAPP_CONFIG -> OniScreen.SETTINGS
    OniScreen.ABOUT -> OniScreen.SETTINGS
}

@Composable
fun OniApp() {
    // rememberSaveable stores the enum in saved state, so the current screen survives rotation and
    // process recreation.
    var screen by rememberSaveable { mutableStateOf(OniScreen.CHAT) }

    // On the chat screen back is left to the system, which closes the activity.
    BackHandler(enabled = screen != OniScreen.CHAT) {
        screen = screen.parent()
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Only the current screen is in the composition; switching away disposes the old screen's
        // composition.
        when (screen) {
            OniScreen.CHAT -> ChatScreen(
                onOpenSettings = { screen = OniScreen.SETTINGS }
            )
            OniScreen.SETTINGS -> SettingsScreen(
                onBack = { screen = OniScreen.CHAT },
                onOpenWhatsAppConfig = { screen = OniScreen.WHATSAPP_CONFIG },
                onOpenAbout = { screen = OniScreen.ABOUT }
            )
            OniScreen.WHATSAPP_CONFIG -> WhatsAppConfigScreen(
                onBack = { screen = OniScreen.SETTINGS }
            )
            OniScreen.ABOUT -> AboutScreen(
                onBack = { screen = OniScreen.SETTINGS }
            )
        }
    }
}
