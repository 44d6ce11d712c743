/*
 * Background job that shows a due reminder. doWork reads the id from the input data, loads the
 * reminder, posts a high-priority notification and marks the reminder completed. A missing id or
 * reminder ends the work as a failure, with nothing shown.
 */
package com.tordabex.oni.service

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.tordabex.oni.OniApplication
import com.tordabex.oni.R
import com.tordabex.oni.data.repository.ReminderRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Runs when a reminder scheduled by ReminderTool is due: posts its notification on the reminder
 * channel and marks it completed.
 */
@HiltWorker
class ReminderWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val reminderRepository: ReminderRepository
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // The id must arrive under the key reminder_id.
        val reminderId = inputData.getString("reminder_id") ?: return Result.failure()
        // A reminder deleted since it was scheduled has nothing left to show.
        val reminder = reminderRepository.getReminderById(reminderId) ?: return Result.failure()

        val notification = NotificationCompat.Builder(applicationContext, OniApplication.REMINDER_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(reminder.title)
            .setContentText(reminder.description.ifBlank { "Reminder" })
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        val notificationManager = applicationContext.getSystemService(NotificationManager::class.java)
        // Keyed by the id's hash, so showing the same reminder again replaces its notification
        // instead of adding one.
        notificationManager.notify(reminderId.hashCode(), notification)

        // Marked completed only after the notification is posted, so the reminder leaves the
        // active list once it has been shown.
        reminderRepository.completeReminder(reminderId)
        return Result.success()
    }
}
