package com.tordabex.oni

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.tordabex.oni.stubs.WhatsAppCloudStub
import com.tordabex.oni.tools.impl.WhatsAppTool
import com.tordabex.oni.ui.settings.WhatsAppConfigViewModel
import com.tordabex.oni.whatsapp.IcsGenerator
import com.tordabex.oni.whatsapp.WhatsAppApiClient
import com.tordabex.oni.whatsapp.WhatsAppCredentialsStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** WhatsApp credentials screen and sending from the chat, against the Cloud API stand-in. */
@RunWith(RobolectricTestRunner::class)
class WhatsAppTest {
    // The stand-in must be up, and the client pointed at it, before the activity starts.
    private val stub = WhatsAppCloudStub("good-token").also { System.setProperty("oni.whatsapp.baseUrl", it.start()) }
    private val app: Application = ApplicationProvider.getApplicationContext()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stopStub() = stub.stop()

    private fun openConfig() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("WhatsApp Configuration").performScrollTo().performClick()
        compose.waitForIdle()
    }

    private fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label))

    private fun valueOf(label: String) = field(label).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    private fun fill(token: String, phoneId: String = "1234567890", business: String = "+15550001111") {
        field("Access Token").performTextInput(token)
        field("Phone Number ID").performTextInput(phoneId)
        field("Business Phone").performTextInput(business)
    }

    private fun tap(label: String) {
        compose.onNodeWithText(label).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /** Taps Test Connection and returns the result the screen shows. */
    private fun testConnection(): String {
        tap("Test Connection")
        val viewModel = ViewModelProvider(compose.activity)[WhatsAppConfigViewModel::class.java]
        awaitMain { viewModel.uiState.value.testResult != null }
        compose.waitForIdle()
        val result = viewModel.uiState.value.testResult!!
        compose.onNodeWithText(result).performScrollTo().assertExists()
        return result
    }

    private fun lastReply() = compose.chatViewModel().uiState.value.messages.last().content

    @Test
    fun chatSendWithoutCredentialsSaysNotConfigured() {
        compose.send("send whatsapp to +15551234567 saying hello")
        compose.confirmLast()
        assertTrue(lastReply(), lastReply().contains("WhatsApp API is not configured"))
        assertTrue(compose.screenTexts().any { it.contains("WhatsApp API is not configured") })
        assertTrue(stub.messages.isEmpty())
    }

    @Test
    fun savedCredentialsPassTestConnectionAndStubHoldsTestMessage() {
        openConfig()
        compose.onNodeWithText("Not configured").assertExists()
        fill("good-token")
        tap("Save")
        compose.onNodeWithText("Configured").assertExists()

        assertEquals("Connection successful! Test message sent.", testConnection())
        val sent = stub.messages.single()
        assertEquals(listOf("1234567890", "15550001111", "text", "Oni Assistant: Connection test successful!"),
            listOf(sent.phoneNumberId, sent.to, sent.type, sent.text))
    }

    @Test
    fun chatSendWithCredentialsShowsMessageIdAndStubHoldsTextWithReplyLink() {
        WhatsAppCredentialsStore(app).apply { setAccessToken("good-token"); setPhoneNumberId("1234567890") }
        compose.send("send whatsapp to +15551234567 saying hello")
        compose.confirmLast()

        val id = Regex("Message ID: (wamid\\.[0-9a-f-]{36})").find(lastReply())?.groupValues?.get(1)
        assertTrue(lastReply(), id != null)
        assertTrue(compose.screenTexts().any { it.contains(id!!) })
        val sent = stub.messages.single()
        assertEquals("15551234567", sent.to)
        assertEquals("hello\n\n---\nReply via Oni: oni://chat?from=+15551234567", sent.text)
    }

    @Test
    fun wrongTokenShowsTheStubsError() {
        openConfig()
        fill("wrong-token")
        assertEquals("Connection failed: Invalid OAuth access token.", testConnection())
        assertTrue(stub.messages.isEmpty())
    }

    @Test
    fun clearEmptiesTheFields() {
        openConfig()
        fill("good-token")
        tap("Save")
        tap("Clear")
        assertEquals(listOf("", "", ""), listOf("Access Token", "Phone Number ID", "Business Phone").map(::valueOf))
        compose.onNodeWithText("Not configured").assertExists()
        assertFalse(WhatsAppCredentialsStore(app).isConfigured())
    }

    @Test
    fun inviteWithCalendarUploadsIcsAndSendsDocumentBeforeText() {
        val store = WhatsAppCredentialsStore(app).apply { setAccessToken("good-token"); setPhoneNumberId("1234567890") }
        val tool = WhatsAppTool(WhatsAppApiClient(store), IcsGenerator(app), store)
        val result = runBlocking {
            tool.execute(mapOf(
                "phone_number" to "+15551234567", "message" to "see you there", "include_calendar" to "true",
                "calendar_title" to "Standup", "calendar_start_time" to "1767258000000", "calendar_end_time" to "1767259800000"
            ))
        }
        assertTrue(result.output, result.success)

        val media = stub.media.single()
        assertEquals("text/calendar", media.mimeType)
        assertTrue(String(media.bytes).startsWith("BEGIN:VCALENDAR"))
        val (document, text) = stub.messages.also { assertEquals(2, it.size) }
        assertEquals(listOf("document", media.id, "Calendar Invite: Standup"), listOf(document.type, document.documentId, document.caption))
        assertTrue(document.filename, document.filename!!.endsWith(".ics"))
        assertEquals("text", text.type)
        assertTrue(text.text, text.text!!.startsWith("see you there"))
    }
}
