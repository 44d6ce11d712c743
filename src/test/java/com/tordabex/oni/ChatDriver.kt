package com.tordabex.oni

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.tordabex.oni.ui.chat.ChatViewModel
import org.robolectric.Shadows.shadowOf

/** Drives the real chat screen the way a user does. */
typealias OniRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** The screen's own view model (the activity's default, Hilt-made instance). */
fun OniRule.chatViewModel(): ChatViewModel = ViewModelProvider(activity)[ChatViewModel::class.java]

/** Types [text] into the chat input, taps Send and waits for the assistant to finish. */
fun OniRule.send(text: String) {
    onNode(hasSetTextAction()).performTextInput(text)
    onNodeWithContentDescription("Send").performClick()
    awaitAssistant()
}

/** Taps Confirm on the newest action card and waits for its result. */
fun OniRule.confirmLast() {
    onAllNodesWithText("Confirm").onLast().performScrollTo().performClick()
    awaitAssistant()
}

fun OniRule.awaitAssistant() {
    waitForIdle()
    awaitMain { !chatViewModel().uiState.value.isProcessing }
    waitForIdle()
}

/**
 * Runs the main looper until [condition] holds: work resumed on the main thread (after Room, DataStore or
 * the orchestrator's background work) runs only when the looper is idled.
 */
fun awaitMain(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMillis ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Every text on the screen, in layout order. */
fun OniRule.screenTexts(): List<String> {
    val texts = mutableListOf<String>()
    fun visit(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach(::visit)
    }
    visit(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return texts
}
