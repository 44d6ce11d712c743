/*
 * Builds single-event iCalendar text with a random UID, UTC timestamps and escaped text values,
 * folds each line to the 75-octet limit, joins the lines with CRLF and writes the result to a new
 * file in the app cache directory, returning that file.
 */
package com.tordabex.oni.whatsapp

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Writes a single-event iCalendar (RFC 5545) file into the cache directory.
 */
@Singleton
class IcsGenerator @Inject constructor(
    @ApplicationContext private val context: Context
) {

    fun generate(
        title: String,
        startTimeMillis: Long,
        endTimeMillis: Long,
        description: String?,
        location: String?
    ): File {
        // Times are formatted in UTC, which the literal Z suffix declares; a new formatter is made
        // per call rather than sharing a SimpleDateFormat, which is not thread-safe.
        val format = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val lines = mutableListOf(
            "BEGIN:VCALENDAR",
            "VERSION:2.0",
            "PRODID:-//Oni//Oni Assistant//EN",
            "CALSCALE:GREGORIAN",
            "METHOD:PUBLISH",
            "BEGIN:VEVENT",
            "UID:${UUID.randomUUID()}@oni",
            "DTSTAMP:${format.format(Date())}",
            "DTSTART:${format.format(Date(startTimeMillis))}",
            "DTEND:${format.format(Date(endTimeMillis))}",
            "SUMMARY:${escape(title)}"
        )
        if (!description.isNullOrBlank()) lines += "DESCRIPTION:${escape(description)}"
        if (!location.isNullOrBlank()) lines += "LOCATION:${escape(location)}"
        lines += "END:VEVENT"
        lines += "END:VCALENDAR"

        val file = File(context.cacheDir, "event_${System.currentTimeMillis()}.ics")
        file.writeText(lines.joinToString("") { fold(it) + "\r\n" })
        return file
    }

    /**
     * The backslash is escaped first so the backslashes added later are not doubled, and CRLF is
     * replaced before a lone LF or CR so it becomes one \n rather than two; for example a,b then
     * CRLF then c becomes a\,b\nc.
     */
    private fun escape(text: String): String = text
        .replace("\\", "\\\\")
        .replace(";", "\\;")
        .replace(",", "\\,")
        .replace("\r\n", "\\n")
        .replace("\n", "\\n")
        .replace("\r", "\\n")

    /** Folds a content line so no physical line exceeds 75 octets (RFC 5545, 3.1). */
    private fun fold(line: String): String {
        val out = StringBuilder()
        var octets = 0
        var i = 0
        while (i < line.length) {
            val count = Character.charCount(line.codePointAt(i))
            val piece = line.substring(i, i + count)
            val size = piece.toByteArray(Charsets.UTF_8).size
            // A break writes CRLF plus a space before the piece, and that space counts as the new
            // line's first octet. Whole code points are measured in UTF-8, so a multi-byte
            // character is never split: 80 ASCII characters give a first line of 75, then a space
            // and 5.
            if (octets + size > 75) {
                out.append("\r\n ")
                octets = 1
            }
            out.append(piece)
            octets += size
            i += count
        }
        return out.toString()
    }
}
