package com.tordabex.oni

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tordabex.oni.ai.dataStore
import com.tordabex.oni.data.local.OniDatabase
import com.tordabex.oni.ui.settings.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreensTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun clearStoredPreferences() {
        // Each DataStore is one instance per process, so values stored by earlier tests would leak in.
        runBlocking {
            context.settingsDataStore.edit { it.clear() }
            context.dataStore.edit { it.clear() }
        }
    }

    private fun openSettings() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForIdle()
    }

    /** Waits up to 10 s for [check] to pass, then runs it once more so a failure keeps its own message. */
    private fun eventually(check: () -> Unit) {
        runCatching { awaitMain(10_000) { runCatching(check).isSuccess } }
        check()
    }

    /** Asserts the screen background (left of the content padding, mid-height) is dark or light. */
    private fun assertBackground(activity: Activity, dark: Boolean) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixel = bitmap.getPixel(4, view.height / 2)
        val luminance = Color.luminance(pixel)
        assertTrue("background #%08x, luminance $luminance".format(pixel), if (dark) luminance < 0.1f else luminance > 0.8f)
    }

    /** Closes the app's activity, starts it again and opens Settings there. */
    private fun restartIntoSettings(): ActivityScenario<MainActivity> {
        compose.activityRule.scenario.close()
        return ActivityScenario.launch(MainActivity::class.java).also { openSettings() }
    }

    private fun storedMessages(): List<String> {
        val database = Room.databaseBuilder(context, OniDatabase::class.java, "oni_database").allowMainThreadQueries().build()
        return try {
            runBlocking { database.messageDao().getRecentMessages(50) }.map { it.content }
        } finally {
            database.close()
        }
    }

    @Test
    fun darkThemeTurnsTheScreenDarkAndIsStillOnAfterRestart() {
        openSettings()
        assertBackground(compose.activity, dark = false)
        compose.onNodeWithTag("dark_theme_switch").assertIsOff().performClick()
        eventually { compose.onNodeWithTag("dark_theme_switch").assertIsOn() }
        eventually { assertBackground(compose.activity, dark = true) }

        restartIntoSettings().use { scenario ->
            lateinit var restarted: Activity
            scenario.onActivity { restarted = it }
            eventually { compose.onNodeWithTag("dark_theme_switch").assertIsOn() }
            eventually { assertBackground(restarted, dark = true) }
        }
    }

    @Test
    fun voiceInputOffIsStillOffAfterRestart() {
        openSettings()
        compose.onNodeWithTag("voice_input_switch").assertIsOn().performClick()
        eventually { compose.onNodeWithTag("voice_input_switch").assertIsOff() }

        // The switch starts on by default, so off after the restart can only come from the stored value.
        restartIntoSettings().use {
            eventually { compose.onNodeWithTag("voice_input_switch").assertIsOff() }
        }
    }

    @Test
    fun clearChatHistoryCancelKeepsMessagesAndClearRemovesThem() {
        compose.send("hi")
        val reply = compose.chatViewModel().uiState.value.messages.last().content

        openSettings()
        compose.onNodeWithText("Clear chat history").performScrollTo().performClick()
        compose.onNodeWithText("Clear chat history?").assertIsDisplayed()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Clear chat history?").assertDoesNotExist()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("hi").assertIsDisplayed()
        assertEquals(listOf("hi", reply), storedMessages())

        openSettings()
        compose.onNodeWithText("Clear chat history").performScrollTo().performClick()
        compose.onNodeWithText("Clear").performClick()
        eventually { compose.onNodeWithText("Clear chat history?").assertDoesNotExist() }
        assertEquals(emptyList<String>(), storedMessages())
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("hi").assertDoesNotExist()
        compose.onNodeWithText("Hi, I'm Oni", substring = true).assertIsDisplayed()
    }

    @Test
    fun aboutShowsTheLegalCardAndBackReturnsToSettings() {
        openSettings()
        compose.onNodeWithText("About Oni").performScrollTo().performClick()
        listOf("Oni", "Legal", "Privacy Policy", "Open Source Licenses").forEach {
            compose.onNodeWithText(it).performScrollTo().assertIsDisplayed()
        }

        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Legal").assertDoesNotExist()
        compose.onNodeWithText("About Oni").assertExists()
    }

    @Test
    fun modelSectionReadsBuiltInEngineWithNoModelLoaded() {
        openSettings()
        compose.onNodeWithText("Built-in rule-based engine").assertIsDisplayed()
        // Size and quantization.
        assertEquals(2, compose.onAllNodesWithText("N/A").fetchSemanticsNodes().size)
    }
}
