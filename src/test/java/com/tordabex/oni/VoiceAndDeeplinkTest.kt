package com.tordabex.oni

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tordabex.oni.ui.chat.ChatViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class VoiceAndDeeplinkTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var viewModel: ChatViewModel

    private fun start(intent: Intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
        scenario.onActivity { viewModel = ViewModelProvider(it)[ChatViewModel::class.java] }
        awaitReply()
    }

    private fun awaitReply() {
        compose.waitForIdle()
        awaitMain { !viewModel.uiState.value.isProcessing }
        compose.waitForIdle()
    }

    @After
    fun close() = scenario.close()

    @Test
    fun recognisedSpeechIsSentAndListeningStops() {
        start()
        compose.onNodeWithContentDescription("Voice input").performClick()
        compose.onNodeWithText("Listening…").assertExists()

        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("what time is it")) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        awaitReply()

        assertFalse(viewModel.uiState.value.isVoiceInputActive)
        val messages = viewModel.uiState.value.messages.map { it.content }
        assertEquals("what time is it", messages.first())
        assertTrue(messages.last(), messages.last().startsWith("The current time is"))
    }

    @Test
    fun recognitionErrorStopsListening() {
        start()
        compose.onNodeWithContentDescription("Voice input").performClick()
        compose.waitForIdle()
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        compose.waitForIdle()
        assertFalse(viewModel.uiState.value.isVoiceInputActive)
        assertTrue(viewModel.uiState.value.messages.isEmpty())
    }

    @Test
    fun chatDeeplinkSendsItsMessageAndShowsWhoToReplyTo() {
        start(Intent(Intent.ACTION_VIEW, Uri.parse("oni://chat?message=hello&from=%2B15551234567")))
        val messages = viewModel.uiState.value.messages.map { it.content }
        assertEquals("hello", messages.first())
        assertEquals(2, messages.size)

        compose.onNodeWithText("Replying to +15551234567").assertExists()
        compose.onNodeWithContentDescription("Clear reply").performClick()
        compose.onNodeWithText("Replying to +15551234567").assertDoesNotExist()
        assertNull(viewModel.deeplinkData.value)
    }

    @Test
    fun linkWithAnotherHostChangesNothing() {
        // The manifest's filters don't take this host; the intent names the activity to reach it anyway.
        val link = Uri.parse("https://elsewhere.example/chat?message=hello&from=%2B15551234567")
        start(Intent(Intent.ACTION_VIEW, link).setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
        assertTrue(viewModel.uiState.value.messages.isEmpty())
        assertNull(viewModel.deeplinkData.value)
    }
}
