/*
 * Loads model files through the app's own ModelManager, taken from the chat view model by
 * reflection, and checks its state, its generated text, what the chat and settings screens show,
 * and that the saved path brings the model back at the next activity start. The second test checks
 * the errors for a missing file and for a text file with a .gguf name, and that the rule engine
 * still answers afterwards.
 */
package com.tordabex.oni

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tordabex.oni.ai.ModelManager
import com.tordabex.oni.ai.ModelState
import com.tordabex.oni.ai.dataStore
import com.tordabex.oni.ui.chat.ChatViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    /**
     * The property initializer runs before the rule starts the activity, so the model path saved
     * by an earlier test is never reloaded.
     */
    private val app = ApplicationProvider.getApplicationContext<OniApplication>().also {
        // The preferences DataStore outlives a test in this JVM: start with no saved model.
        runBlocking { it.dataStore.edit { prefs -> prefs.clear() } }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** The app's own ModelManager, as the chat screen's view model holds it. */
    private fun modelManager(viewModel: ChatViewModel = compose.chatViewModel()) =
        ChatViewModel::class.java.getDeclaredField("modelManager").apply { isAccessible = true }.get(viewModel) as ModelManager

    /**
     * The file goes under the app's files directory and its absolute path is returned.
     */
    private fun modelFile(name: String, bytes: ByteArray) = File(app.filesDir, name).apply { writeBytes(bytes) }.path

    @Test
    fun loadedModelIsShownUsedForGenerationAndRestoredAtNextStart() {
        val header = byteArrayOf('G'.code.toByte(), 'G'.code.toByte(), 'U'.code.toByte(), 'F'.code.toByte(), 3, 0, 0, 0)
        // 8 header bytes plus 2040 padding bytes make 2048 bytes, the size asserted below.
        val path = modelFile("tiny.Q4_K_M.gguf", header + ByteArray(2040))
        val manager = modelManager()
        runBlocking { manager.loadModel(path) }

        val info = (manager.modelState.value as ModelState.Loaded).info
        // The name is expected to drop ".gguf" and the quantization to be the last dotted part of
        // that name.
        assertEquals(Triple("tiny.Q4_K_M", 2048L, "Q4_K_M"), Triple(info.name, info.sizeBytes, info.quantization))
        // The test expects the loaded engine to echo the input behind the model's file name.
        assertEquals("[tiny.Q4_K_M.gguf] You said: hello there", runBlocking { manager.getActiveEngine().generate("hello there") })
        compose.onNodeWithText("AI Model: tiny.Q4_K_M").assertExists()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("tiny.Q4_K_M").assertExists()
        // 2048 bytes divided by 1024 is shown as "2.0 KB".
        compose.onNodeWithText("2.0 KB").assertExists()
        compose.onNodeWithText("Q4_K_M").assertExists()

        // Unloading returns to the built-in engine; the saved path brings the model back at the next start.
        manager.unloadModel()
        // The settings screen is still open and now names the built-in engine.
        compose.onNodeWithText("Built-in rule-based engine").assertExists()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The wait is on this same manager, so the restore at the new start must reach this
            // instance.
            awaitMain { manager.modelState.value is ModelState.Loaded }
        }
        assertEquals("tiny.Q4_K_M", manager.getCurrentModelInfo()?.name)
    }

    @Test
    fun textFileRenamedGgufGivesAnErrorAndTheRuleEngineStillAnswers() {
        val manager = modelManager()
        // A path with no file behind it fails before any content is read.
        runBlocking { manager.loadModel(File(app.filesDir, "missing.gguf").path) }
        assertTrue((manager.modelState.value as ModelState.Error).message.startsWith("Model file does not exist"))
        runBlocking { manager.loadModel(modelFile("notes.gguf", "just some text".toByteArray())) }

        val error = manager.modelState.value as ModelState.Error
        // The message is expected to say that loading failed and that the rule-based engine takes
        // over.
        assertTrue(error.message, error.message.startsWith("Failed to load LLM model") && error.message.endsWith("Using rule-based engine."))
        // The chat screen shows the same message behind an "Error: " prefix.
        compose.onNodeWithText("Error: ${error.message}").assertExists()
        compose.send("hi")
        val reply = compose.chatViewModel().uiState.value.messages.last().content
        // A greeting from the rule engine proves that chat still works after the failed load.
        assertTrue(reply, reply.matches(Regex("(Hello|Hi there|Hey|Greetings)!.*")))
    }
}
