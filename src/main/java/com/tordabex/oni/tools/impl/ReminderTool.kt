/*
 * Creates a reminder from a title and a loosely formatted time string, stores it through the
 * repository, and schedules a one-time WorkManager job to fire after the computed delay. execute
 * validates both inputs and parses the time to epoch milliseconds. It then rejects times that are
 * not in the future, persists the reminder, and enqueues the job; the reminder is saved before the
 * job is scheduled. Parsing tries three forms in a fixed order: a relative "in N unit", any text
 * containing "tomorrow", and then a bare clock time. All of them resolve in the device's default
 * time zone.
 */
package com.tordabex.oni.tools.impl

import android.app.Application
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.tordabex.oni.data.repository.ReminderRepository
import com.tordabex.oni.service.ReminderWorker
import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Reminder creation tool that leverages WorkManager for scheduling.
 * Supports natural time formats for reminder scheduling.
 */
class ReminderTool @Inject constructor(
    private val context: Application,
    private val reminderRepository: ReminderRepository
) : Tool {
    
    override val name = "set_reminder"
    override val description = "Create a reminder that will notify the user at a specified time. Supports natural language time formats like '5pm', 'in 2 hours', 'tomorrow at 9am'."
    override val parameterSchema = mapOf(
        "title" to ParameterInfo(
            description = "The title or main text of the reminder",
            required = true
        ),
        "time" to ParameterInfo(
            description = "When to trigger the reminder (natural language: '5pm', 'in 2 hours', 'tomorrow at 9am')",
            required = true
        ),
        "description" to ParameterInfo(
            description = "Optional additional details for the reminder",
            required = false
        )
    )
    
    override fun requiresConfirmation(params: Map<String, String>): Boolean {
        // Every call asks for confirmation, whatever the parameters are.
        return true
    }
    
    override suspend fun execute(params: Map<String, String>): ToolResult {
        val title = params["title"]
        val timeString = params["time"]
        val description = params["description"] ?: ""
        
        // Validate title
        if (title.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Error: Reminder title is required"
            )
        }
        
        // Validate time
        if (timeString.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Error: Time is required"
            )
        }
        
        // Parse time string
        val triggerTimeMillis = try {
            // Any exception from parsing becomes a failed result carrying its message. This
            // includes a number too large for toInt, such as "in 99999999999 hours".
            parseTimeString(timeString)
        } catch (e: Exception) {
            return ToolResult(
                success = false,
                output = "Error: Could not parse time '$timeString'. ${e.message}"
            )
        }
        
        // Ensure trigger time is in the future
        if (triggerTimeMillis <= System.currentTimeMillis()) {
            // This also rejects "in 0 minutes", which resolves to the moment captured during
            // parsing and is therefore no longer in the future.
            return ToolResult(
                success = false,
                output = "Error: Reminder time must be in the future"
            )
        }
        
        // Create the reminder in the repository
        val reminder = reminderRepository.createReminder(
            title = title,
            description = description,
            triggerTime = triggerTimeMillis
        )
        
        // Schedule the notification using WorkManager
        scheduleReminderNotification(reminder.id, triggerTimeMillis)
        
        // Format the time for user-friendly display
        val formattedTime = formatTimestamp(triggerTimeMillis)
        
        // On success the data map returns the stored reminder's id together with the trigger time
        // in epoch milliseconds.
        return ToolResult(
            success = true,
            output = "Reminder '${reminder.title}' set for $formattedTime",
            data = mapOf(
                "reminderId" to reminder.id,
                "triggerTime" to triggerTimeMillis
            )
        )
    }
    
    /**
     * Parse natural language time string to milliseconds since epoch.
     * Supports formats like:
     * - "5pm", "2:30pm"
     * - "in 2 hours", "in 30 minutes"
     * - "tomorrow at 9am"
     * - "14:30"
     */
    private fun parseTimeString(timeString: String): Long {
        // The current time is read once, so relative offsets are measured from the start of
        // parsing.
        val now = System.currentTimeMillis()
        val lowercaseTime = timeString.lowercase().trim()
        
        // "in X hours/minutes" format; any other unit, such as weeks, is an error below
        val inPattern = "in\\s+(\\d+)\\s+(\\w+)".toRegex()
        // find matches anywhere in the text, so "remind me in 5 mins" works. Because this form is
        // checked first, it wins over "tomorrow" when both appear.
        val inMatch = inPattern.find(lowercaseTime)
        if (inMatch != null) {
            val amount = inMatch.groupValues[1].toInt()
            val unit = inMatch.groupValues[2]
            val millisToAdd = when {
                // Units are matched by prefix, so "min", "mins" and "minutes" all count. Example:
                // "in 30 minutes" gives 30 * 60 * 1000 = 1,800,000 ms.
                unit.startsWith("min") -> amount * 60 * 1000L
                // Both "hour" and "hr" prefixes count, but a bare "h" falls through to the error.
                // "in 2 hours" adds 7,200,000 ms.
                unit.startsWith("hour") || unit.startsWith("hr") -> amount * 60 * 60 * 1000L
                unit.startsWith("day") -> amount * 24 * 60 * 60 * 1000L
                else -> throw IllegalArgumentException("Unknown time unit: $unit")
            }
            return now + millisToAdd
        }
        
        // "tomorrow at X" format
        if (lowercaseTime.contains("tomorrow")) {
            // The pattern reads one or two hour digits, an optional colon, optional two minute
            // digits and an optional am/pm. "tomorrow at 9am" yields 9, "" and "am".
            val timePattern = "(\\d{1,2}):?(\\d{2})?\\s*(am|pm)?".toRegex()
            val timeMatch = timePattern.find(lowercaseTime)
            // When the text contains no digits at all, the hour defaults to 9.
            val hour = timeMatch?.groupValues?.get(1)?.toInt() ?: 9
            // An unmatched optional group yields "" in groupValues, and toIntOrNull turns that
            // into null, so the minute becomes 0.
            val minute = timeMatch?.groupValues?.get(2)?.toIntOrNull() ?: 0
            // A missing suffix arrives as "", which adjustHourForAmPm treats like no suffix and
            // reads as a 24-hour value.
            val ampm = timeMatch?.groupValues?.get(3)
            
            // Adjust for AM/PM
            val adjustedHour = adjustHourForAmPm(hour, ampm)
            
            return getTomorrowAtTime(adjustedHour, minute)
        }
        
        // "Xpm/am" or "X:XXpm/am" format (today)
        val timePattern = "(\\d{1,2}):?(\\d{2})?\\s*(am|pm)?".toRegex()
        // This uses the same pattern as the tomorrow branch. "14:30" gives hour 14 and minute 30
        // with no suffix.
        val timeMatch = timePattern.find(lowercaseTime)
        if (timeMatch != null) {
            val hour = timeMatch.groupValues[1].toInt()
            val minute = timeMatch.groupValues[2].toIntOrNull() ?: 0
            val ampm = timeMatch.groupValues[3]
            
            val adjustedHour = adjustHourForAmPm(hour, ampm)
            return getTodayAtTime(adjustedHour, minute)
        }
        
        // This is reached only when the text has no relative match, no "tomorrow" and no digits.
        throw IllegalArgumentException("Cannot parse time format. Try formats like: '5pm', 'in 2 hours', 'tomorrow at 9am', '14:30'")
    }
    
    /**
     * Adjust hour for AM/PM format
     */
    private fun adjustHourForAmPm(hour: Int, ampm: String?): Int {
        // 5pm becomes 17, 12pm stays 12, 12am becomes 0, and a value without a suffix is kept as a
        // 24-hour hour.
        return when {
            ampm == "pm" && hour < 12 -> hour + 12
            ampm == "am" && hour == 12 -> 0
            else -> hour
        }
    }
    
    /**
     * Get timestamp for today at specified time
     */
    private fun getTodayAtTime(hour: Int, minute: Int): Long {
        // The calendar starts at the current date and time in the default time zone and locale,
        // and only the clock fields are overwritten.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        
        val timeMillis = calendar.timeInMillis
        
        // If the time has passed today, assume tomorrow
        return if (timeMillis <= System.currentTimeMillis()) {
            // This adds exactly 24 hours in milliseconds rather than a calendar day. "9am" asked
            // at 10am resolves to 9am the next day.
            timeMillis + 24 * 60 * 60 * 1000L
        } else {
            timeMillis
        }
    }
    
    /**
     * Get timestamp for tomorrow at specified time
     */
    private fun getTomorrowAtTime(hour: Int, minute: Int): Long {
        val calendar = Calendar.getInstance()
        // The day is advanced before the clock fields are set, so Calendar handles rolling over
        // into the next month or year.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        
        return calendar.timeInMillis
    }
    
    /**
     * Format timestamp for user-friendly display
     */
    private fun formatTimestamp(millis: Long): String {
        // Uses a 12-hour clock with an AM/PM marker, formatted in the default locale.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault())
        return dateFormat.format(Date(millis))
    }
    
    /**
     * Schedule reminder notification using WorkManager
     */
    private fun scheduleReminderNotification(reminderId: String, triggerTimeMillis: Long) {
        // The delay is measured at enqueue time, so it is slightly shorter than the interval
        // checked in execute.
        val delay = triggerTimeMillis - System.currentTimeMillis()
        
        // The worker receives only the reminder id under "reminder_id"; the title and time stay in
        // the repository.
        val data = Data.Builder()
            .putString("reminder_id", reminderId)
            .build()
        
        val workRequest = OneTimeWorkRequest.Builder(ReminderWorker::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .setInputData(data)
            .build()
        
        // Each call enqueues a separate, unnamed request.
        WorkManager.getInstance(context).enqueue(workRequest)
    }
}
