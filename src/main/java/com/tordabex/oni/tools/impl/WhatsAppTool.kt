/*
 * Sends a WhatsApp text to one phone number and can first send a calendar invite as a document.
 * execute checks, in order, that credentials are configured, that phone number and message are
 * present, then normalizes the number and appends a reply deep link. If an invite is requested,
 * handleCalendarAttachment builds an .ics file, uploads it, then sends it as a document. The text
 * goes out only after that whole chain succeeds. Every outcome, success or failure, comes back as
 * a ToolResult rather than an exception thrown here.
 */
package com.tordabex.oni.tools.impl

import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import com.tordabex.oni.whatsapp.IcsGenerator
import com.tordabex.oni.whatsapp.WhatsAppApiClient
import com.tordabex.oni.whatsapp.WhatsAppCredentialsStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WhatsAppTool @Inject constructor(
    private val apiClient: WhatsAppApiClient,
    private val icsGenerator: IcsGenerator,
    private val credentialsStore: WhatsAppCredentialsStore
) : Tool {

    /**
     * Confirmation is requested for every call, whatever the params hold.
     */
    override fun requiresConfirmation(params: Map<String, String>): Boolean = true

    override val name = "send_whatsapp"
    override val description = "Send a WhatsApp message to a phone number via Meta Cloud API"
    /**
     * These keys must match the strings that execute and handleCalendarAttachment read from
     * params, since values are looked up by name.
     */
    override val parameterSchema = mapOf(
        "phone_number" to ParameterInfo("Recipient phone number in international format", required = true),
        "message" to ParameterInfo("Message text to send", required = true),
        "include_calendar" to ParameterInfo("Whether to attach a calendar invite", required = false, type = "boolean"),
        "calendar_title" to ParameterInfo("Calendar event title", required = false),
        "calendar_start_time" to ParameterInfo("Event start time in millis", required = false),
        "calendar_end_time" to ParameterInfo("Event end time in millis", required = false),
        "calendar_description" to ParameterInfo("Event description", required = false),
        "calendar_location" to ParameterInfo("Event location", required = false)
    )

    override suspend fun execute(params: Map<String, String>): ToolResult {
        // Check if credentials are configured
        if (!credentialsStore.isConfigured()) {
            return ToolResult(
                success = false,
                output = "WhatsApp API is not configured. Please set up your credentials in Settings > Integrations > WhatsApp Configuration."
            )
        }

        // Validate phone number
        val phoneNumber = params["phone_number"]
        // isNullOrBlank rejects both a missing key and a value of only spaces.
        if (phoneNumber.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Phone number is required. Please provide a valid phone number."
            )
        }

        // Validate message
        val message = params["message"]
        if (message.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Message text is required. Please provide a message to send."
            )
        }

        // Normalize phone number (remove whitespace, dashes, parentheses and dots)
        val normalizedPhone = normalizePhoneNumber(phoneNumber)

        // Append reply deep link
        val fullMessage = "$message\n\n---\nReply via Oni: oni://chat?from=$normalizedPhone"

        // Check if calendar attachment is requested
        val includeCalendar = params["include_calendar"]?.lowercase() == "true"

        // Only "true" in any letter case turns the invite on, so "True" works but "yes" or "1" are
        // treated as false.
        if (includeCalendar) {
            // Handle calendar attachment
            val calendarResult = handleCalendarAttachment(params, normalizedPhone)
            // A null result means the invite was delivered. Any failure stops here, so the text
            // message is never sent. If the invite succeeds but the text later fails, the invite
            // stays delivered.
            if (calendarResult != null && !calendarResult.success) {
                return calendarResult
            }
        }

        // Send text message
        val result = apiClient.sendTextMessage(normalizedPhone, fullMessage)

        // The returned data carries the normalized number, the same one embedded in the deep link,
        // for example from=+5551234567.
        return if (result.success) {
            ToolResult(
                success = true,
                output = "WhatsApp message sent to $normalizedPhone successfully! Message ID: ${result.messageId}",
                data = mapOf(
                    "message_id" to result.messageId,
                    "phone_number" to normalizedPhone
                )
            )
        } else {
            ToolResult(
                success = false,
                output = "Failed to send WhatsApp message: ${result.errorMessage}"
            )
        }
    }

    /**
     * Returns null when the invite was sent and a failed ToolResult otherwise. It runs three steps
     * in order: generate the file, upload it for a media ID, then send a document that references
     * that ID.
     */
    private suspend fun handleCalendarAttachment(
        params: Map<String, String>,
        recipientPhone: String
    ): ToolResult? {
        // Validate calendar parameters
        val title = params["calendar_title"]
            ?: return ToolResult(false, "Calendar title is required when include_calendar is true.")
        // toLongOrNull rejects values such as "tomorrow" or "1.5e12". The title above is only
        // checked for null, so a blank title passes.
        val startTime = params["calendar_start_time"]?.toLongOrNull()
            ?: return ToolResult(false, "Valid calendar start time is required.")
        val endTime = params["calendar_end_time"]?.toLongOrNull()
            ?: return ToolResult(false, "Valid calendar end time is required.")

        // Generate .ics file
        val icsFile = icsGenerator.generate(
            title = title,
            startTimeMillis = startTime,
            endTimeMillis = endTime,
            description = params["calendar_description"],
            location = params["calendar_location"]
        )

        // Upload to WhatsApp media API
        val uploadResult = apiClient.uploadMedia(icsFile, "text/calendar")

        // The document message needs the media ID from this upload, so it cannot be sent if the
        // upload failed.
        if (!uploadResult.success) {
            return ToolResult(false, "Failed to upload calendar file: ${uploadResult.errorMessage}")
        }

        // Send document message
        val docResult = apiClient.sendDocumentMessage(
            to = recipientPhone,
            mediaId = uploadResult.mediaId!!,
            caption = "Calendar Invite: $title",
            filename = icsFile.name
        )

        if (!docResult.success) {
            return ToolResult(false, "Failed to send calendar invite: ${docResult.errorMessage}")
        }

        return null // Continue with text message
    }

    companion object {
        /**
         * Only whitespace, dashes, parentheses and dots are removed. For example, "(555) 123-4567"
         * becomes "5551234567" and then "+5551234567". Letters or other symbols are kept as they
         * are.
         */
        fun normalizePhoneNumber(phone: String): String {
            // Remove whitespace, dashes, parentheses and dots
            val cleaned = phone.replace(Regex("[\\s\\-().]"), "")
            // Ensure it starts with +
            return if (cleaned.startsWith("+")) cleaned else "+$cleaned"
        }
    }
}
