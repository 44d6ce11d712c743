/*
 * Sets a reminder through the chat screen, confirms its card, and checks the reply text, the
 * stored row, the scheduled work and the notification it posts. WorkManager is set up with the
 * app's worker factory and a synchronous executor before the activity starts, so the worker runs
 * in the test once its delay is marked as met. The other tests check that a missing, unreadable or
 * unsupported time fails with no row stored, and that a relative time is measured from now.
 */
package com.tordabex.oni

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.tordabex.oni.data.local.OniDatabase
import com.tordabex.oni.data.local.entity.ReminderEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * The helper must run before the compose rule starts the activity, so the app never builds its
     * own WorkManager.
     */
    private val app = ApplicationProvider.getApplicationContext<OniApplication>().also {
        // WorkManager runs the app's own Hilt worker factory, with work-testing's driver for delays.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            it, Configuration.Builder().setWorkerFactory(it.workerFactory).setExecutor(SynchronousExecutor()).build()
        )
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The content of the newest message, which after a helper returns is the assistant's reply.
     */
    private fun lastReply() = compose.chatViewModel().uiState.value.messages.last().content

    private fun storedReminders(): List<ReminderEntity> {
        // A fresh Room instance on the app's database file is opened for each read and closed
        // afterwards.
        val database = Room.databaseBuilder(app, OniDatabase::class.java, "oni_database").build()
        return runBlocking { database.reminderDao().getAllReminders() }.also { database.close() }
    }

    @Test
    fun confirmedReminderIsStoredAndNotifiedWhenDue() {
        compose.send("remind me to call mom at 5pm")
        compose.confirmLast()

        val due = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 17); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            // 5pm means today at 17:00, or tomorrow once that has passed: at 18:30 the expected
            // time is tomorrow at 17:00.
            if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_MONTH, 1)
        }.timeInMillis
        // The same pattern as the reply, so the strings match exactly.
        val dueText = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault()).format(due)
        assertEquals("Reminder 'call mom' set for $dueText", lastReply())
        val reminder = storedReminders().single()
        assertEquals("call mom" to due, reminder.title to reminder.triggerTime)

        val workManager = WorkManager.getInstance(app)
        // WorkManager tags each request with its worker class name, and single requires exactly
        // one such request.
        val work = workManager.getWorkInfosByTag("com.tordabex.oni.service.ReminderWorker").get().single()
        // Marks the delay as over, so the worker runs now instead of at 17:00.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        awaitMain { workManager.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(OniApplication.REMINDER_CHANNEL_ID, notification.channelId)
        assertEquals("call mom", notification.extras.getString(Notification.EXTRA_TITLE))
        // After the notification is posted, the stored reminder must be marked completed.
        assertTrue(storedReminders().single().completed)
    }

    @Test
    fun reminderWithoutAUsableTimeFailsAndStoresNothing() {
        compose.send("remind me to call mom")
        compose.confirmLast()
        // Without "at" or "in" no time is parsed, and the tool rejects the action before running.
        assertEquals("Failed to execute set_reminder: Missing required parameters: time", lastReply())

        compose.send("remind me to call mom at noonish")
        compose.confirmLast()
        // The phrase after "at" is kept but cannot be read as a time.
        assertTrue(lastReply(), lastReply().startsWith("Failed to execute set_reminder: Error: Could not parse time 'noonish'."))

        compose.send("remind me to call mom in 2 weeks")
        compose.confirmLast()
        // Only some units are accepted after "in"; weeks is not one of them.
        assertTrue(lastReply(), lastReply().endsWith("Unknown time unit: weeks"))
        // None of the three failed attempts may leave a row behind.
        assertTrue(storedReminders().isEmpty())
    }

    @Test
    fun reminderInTwoHoursIsSetTwoHoursAhead() {
        val before = System.currentTimeMillis()
        compose.send("remind me to stretch in 2 hours")
        compose.confirmLast()
        val reminder = storedReminders().single()
        assertEquals("stretch", reminder.title)
        // Two hours is 7,200,000 ms; the upper bound allows up to 60 s between the before reading
        // and the tool run.
        assertTrue(reminder.triggerTime - before in 7_200_000L..7_260_000L)
        assertTrue(lastReply(), lastReply().startsWith("Reminder 'stretch' set for "))
    }
}
