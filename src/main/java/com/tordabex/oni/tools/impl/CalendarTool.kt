/*
 * Turns a title and optional date and time words into a one-hour calendar event. execute checks
 * the title, resolves the day with parseDate and the hour and minute with parseTime, then inserts
 * into the calendar findCalendarId returns. Each failing step, including a missing calendar
 * permission, returns an unsuccessful ToolResult with a message.
 */
package com.tordabex.oni.tools.impl

import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.provider.CalendarContract
import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

/**
 * Creates a one-hour event in the first calendar the calendar provider lists.
 */
class CalendarTool @Inject constructor(
    private val context: Application
) : Tool {

    private companion object {
        /**
         * 60 × 60 × 1000 = 3,600,000 ms; the L suffix makes the product a Long.
         */
        const val EVENT_LENGTH_MILLIS = 60 * 60 * 1000L
        const val DEFAULT_HOUR = 9

        // Ordered so that index + Calendar.SUNDAY is the Calendar day-of-week constant.
        val WEEKDAYS = listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
    }

    override val name: String = "create_calendar_event"

    override val description: String = "Create an event in the device calendar"

    override val parameterSchema: Map<String, ParameterInfo> = mapOf(
        "title" to ParameterInfo(
            description = "The title of the event",
            required = true
        ),
        "time" to ParameterInfo(
            description = "Start time like '3pm', '3:30pm' or '15:00' (default 9am)",
            required = false
        ),
        "date" to ParameterInfo(
            description = "'today', 'tomorrow' or a weekday name like 'friday' (default today)",
            required = false
        )
    )

    /**
     * Always true: every call writes to the user's calendar.
     */
    override fun requiresConfirmation(params: Map<String, String>): Boolean = true

    override suspend fun execute(params: Map<String, String>): ToolResult {
        val title = params["title"]?.trim()
        val dateString = params["date"]
        val timeString = params["time"]

        if (title.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Error: Event title is required"
            )
        }

        val start = parseDate(dateString)
            ?: return ToolResult(
                success = false,
                output = "Error: Could not understand date '$dateString'. Use 'today', 'tomorrow' or a weekday name"
            )

        // A time that does not parse is rejected, not replaced by 9am; only a missing or empty
        // time gets the default.
        val (hour, minute) = parseTime(timeString)
            ?: return ToolResult(
                success = false,
                output = "Error: Could not understand time '$timeString'. Use formats like '3pm', '3:30pm' or '15:00'"
            )

        start.set(Calendar.HOUR_OF_DAY, hour)
        start.set(Calendar.MINUTE, minute)
        // Seconds and milliseconds are zeroed so the start falls exactly on the minute.
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        val startMillis = start.timeInMillis

        // A SecurityException from the query or insert, which the provider throws without calendar
        // permission, becomes a failed result; other exceptions are not caught.
        return try {
            val calendarId = findCalendarId()
                ?: return ToolResult(
                    success = false,
                    output = "Error: No calendar found on this device"
                )

            val values = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.DTSTART, startMillis)
                // End is start plus one hour: a 15:00 start ends at 16:00.
                put(CalendarContract.Events.DTEND, startMillis + EVENT_LENGTH_MILLIS)
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            }
            // The returned URI ends in the new event's id, which ContentUris.parseId reads below;
            // null means the provider refused the row.
            val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
                ?: return ToolResult(
                    success = false,
                    output = "Error: The calendar did not accept the event"
                )

            ToolResult(
                success = true,
                output = "Event '$title' created for ${formatTimestamp(startMillis)}",
                data = mapOf(
                    "event_id" to ContentUris.parseId(eventUri),
                    "start_time" to startMillis
                )
            )
        } catch (e: SecurityException) {
            ToolResult(
                success = false,
                output = "Error: Calendar permission denied. Please grant calendar access in settings."
            )
        }
    }

    /**
     * The id of the first calendar row, or null when the provider is missing or has none.
     */
    private fun findCalendarId(): Long? {
        // Asks only for the _ID column, so column 0 is the id; use closes the cursor, and a null
        // cursor gives null.
        return context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID),
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else null
        }
    }

    /**
     * Today at the current time of day; the caller replaces the clock fields. A weekday name
     * means the next such day, so "friday" said on a Friday is a week ahead.
     */
    private fun parseDate(dateString: String?): Calendar? {
        val calendar = Calendar.getInstance()
        val date = dateString?.lowercase()?.trim()

        if (date.isNullOrEmpty() || date == "today") {
            return calendar
        }
        if (date == "tomorrow") {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            return calendar
        }

        val weekday = WEEKDAYS.indexOf(date)
        if (weekday < 0) {
            return null
        }
        // Gives 1 to 7 days ahead.
        val daysAhead = (weekday + Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1
        // On a Wednesday (DAY_OF_WEEK 4), 'friday' (index 5) gives (5 + 1 − 4 + 6) % 7 + 1 = 2
        // days, and 'wednesday' gives (3 + 1 − 4 + 6) % 7 + 1 = 7 days. The +6 keeps the sum at
        // zero or more before the modulo.
        calendar.add(Calendar.DAY_OF_MONTH, daysAhead)
        return calendar
    }

    /**
     * Hour and minute on a 24-hour clock: "3pm" gives 15:00, "12am" gives 0:00, "15:00" stays.
     */
    private fun parseTime(timeString: String?): Pair<Int, Int>? {
        val time = timeString?.lowercase()?.trim()
        if (time.isNullOrEmpty()) {
            return Pair(DEFAULT_HOUR, 0)
        }

        // The whole string must match: one or two hour digits, an optional colon with exactly two
        // minute digits, optional spaces, then optional am or pm. '3 pm' matches; '3:5pm' and
        // '3.30pm' do not.
        val match = Regex("(\\d{1,2})(?::(\\d{2}))?\\s*(am|pm)?").matchEntire(time) ?: return null
        var hour = match.groupValues[1].toInt()
        // An absent minute group yields an empty string, which toIntOrNull turns into null and so
        // 0.
        val minute = match.groupValues[2].toIntOrNull() ?: 0
        // '12pm' stays 12 and other am hours stay as written; a 24-hour value with pm, such as
        // '15pm', stays 15.
        when (match.groupValues[3]) {
            "pm" -> if (hour < 12) hour += 12
            "am" -> if (hour == 12) hour = 0
        }

        // The regex lets both fields reach 99, so values like '24:00' or '7:75' are rejected here.
        if (hour > 23 || minute > 59) {
            return null
        }
        return Pair(hour, minute)
    }

    private fun formatTimestamp(millis: Long): String {
        // hh is a 12-hour clock with a leading zero, so a 15:30 start shows as 03:30 with the
        // locale's PM marker.
        val dateFormat = SimpleDateFormat("EEE, MMM dd, yyyy 'at' hh:mm a", Locale.getDefault())
        return dateFormat.format(Date(millis))
    }
}
