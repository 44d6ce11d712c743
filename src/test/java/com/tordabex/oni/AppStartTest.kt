/*
 * Starts the main activity under Robolectric and checks what app start sets up: both notification
 * channels with their importance, the injected worker factory, and the chat screen's status line,
 * Send button and input hint.
 */
package com.tordabex.oni

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun appStartsWithChannelsWorkerFactoryAndChatScreen() {
        val app = ApplicationProvider.getApplicationContext<OniApplication>()
        val notificationManager = app.getSystemService(NotificationManager::class.java)
        // getNotificationChannel returns null for a channel that was never created, so a missing
        // channel fails with an exception rather than an assertion message.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("assistant_channel").importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("reminder_channel").importance)
        assertNotNull(app.workerFactory)

        // The compose rule waits for idle before looking up nodes, so these texts are searched
        // only after the first composition.
        compose.onNodeWithText("Built-in assistant ready").assertExists()
        compose.onNodeWithContentDescription("Send").assertExists()
        compose.onNodeWithText("Ask Oni anything…").assertExists()
    }
}
