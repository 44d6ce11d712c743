/*
 * Application class that gets a HiltWorkerFactory from Hilt and gives it to WorkManager through
 * Configuration.Provider. It also creates the app's two notification channels at start-up. Hilt
 * injects workerFactory during super.onCreate(), so the factory is set before the configuration
 * getter can use it.
 */
package com.tordabex.oni

import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class OniApplication : Hilt_OniApplication(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    companion object {
        /**
         * These IDs must match those passed to createNotificationChannel below, so notifications
         * posted with them land in the configured channels.
         */
        const val ASSISTANT_CHANNEL_ID = "assistant_channel"
        const val REMINDER_CHANNEL_ID = "reminder_channel"
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannels()
    }

    /**
     * A new Configuration is built on each read. The lateinit workerFactory throws if it is read
     * before injection.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()

    /**
     * Creating a channel whose ID already exists does not replace its importance, so calling this
     * on every start is harmless. Later edits to importance here do not reach existing installs.
     */
    private fun createNotificationChannels() {
        val notificationManager = getSystemService(NotificationManager::class.java)

        // Assistant channel (Low importance)
        val assistantChannel = NotificationChannel(
            ASSISTANT_CHANNEL_ID,
            "Assistant",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Assistant service notifications"
            enableVibration(false)
            setShowBadge(false)
        }

        // Reminder channel (High importance)
        val reminderChannel = NotificationChannel(
            REMINDER_CHANNEL_ID,
            "Reminders",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Reminder notifications"
            enableVibration(true)
            setShowBadge(true)
        }

        notificationManager.createNotificationChannel(assistantChannel)
        notificationManager.createNotificationChannel(reminderChannel)
    }
}
