/*
 * Drives the chat screen through the helpers send, confirmLast and awaitAssistant, then checks
 * replies both in the view model's uiState and on screen. Each helper waits until isProcessing is
 * false, so the assertions that follow see the finished reply. The tests cover canned answers,
 * blank input, the confirmation card, a failing confirmed action with its dismissable error, and
 * history that survives a new activity start and is wiped by Clear chat.
 */
package com.tordabex.oni

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tordabex.oni.data.local.OniDatabase
import com.tordabex.oni.domain.model.ActionStatus
import com.tordabex.oni.domain.model.MessageRole
import com.tordabex.oni.ui.chat.ChatViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * After send, the newest message is the assistant's reply, not the user's input.
     */
    private fun lastReply() = compose.chatViewModel().uiState.value.messages.last()

    @Test
    fun greetingTimeAndJokeAreAnswered() {
        compose.send("hi")
        // The role filter leaves out the reply, so exactly one user message must exist.
        assertEquals(listOf("hi"), compose.chatViewModel().uiState.value.messages.filter { it.role == MessageRole.USER }.map { it.content })
        // The reply is passed as the assertion message so a mismatch shows the actual text; any of
        // four openings is accepted.
        assertTrue(lastReply().content, lastReply().content.matches(Regex("(Hello|Hi there|Hey|Greetings)!.*")))

        compose.send("what time is it")
        // A 12-hour time such as "The current time is 9:05 AM." matches.
        assertTrue(lastReply().content, lastReply().content.matches(Regex("The current time is \\d{1,2}:\\d{2} [AP]M\\.")))
        // The same text must be rendered, not only held in state.
        compose.onNodeWithText(lastReply().content).assertExists()

        compose.send("tell me a joke")
        assertTrue(lastReply().content, lastReply().content.contains("?") && lastReply().content.endsWith("!"))
    }

    @Test
    fun blankInputSendsNothing() {
        // Send is still tapped, but no message is added and the empty-screen greeting stays.
        compose.send("   ")
        assertTrue(compose.chatViewModel().uiState.value.messages.isEmpty())
        compose.onNodeWithText("Hi, I'm Oni", substring = true).assertExists()
    }

    @Test
    fun reminderRequestShowsConfirmationCard() {
        compose.send("remind me to call mom at 5pm")
        // single fails if the reply carries no action or more than one.
        val action = lastReply().actions.single()
        assertEquals(ActionStatus.NEEDS_CONFIRMATION, action.status)
        // The words after "at" become the time and the words before it the title.
        assertEquals(mapOf("title" to "call mom", "time" to "5pm"), action.parameters)
        compose.onNodeWithText("Would you like me to set a reminder for 'call mom'?").assertExists()
        compose.onNodeWithText("Confirm").assertExists()
    }

    @Test
    fun failedConfirmShowsErrorThatCanBeDismissed() {
        compose.send("send whatsapp to +15551234567 saying hello")
        compose.confirmLast()
        // The test expects this send to fail because the WhatsApp credentials are unset.
        assertTrue(lastReply().content, lastReply().content.startsWith("Failed to execute send_whatsapp: WhatsApp API is not configured"))

        // The card still offers Confirm, but the action has already run.
        compose.onNodeWithText("Confirm").performScrollTo().performClick()
        compose.awaitAssistant()
        compose.onNodeWithText("Action not found or already executed").assertExists()
        // The error row sits above the list, so its Dismiss comes before the card's.
        compose.onAllNodesWithText("Dismiss").onFirst().performClick()
        compose.onNodeWithText("Action not found or already executed").assertDoesNotExist()
    }

    @Test
    fun historyIsListedAtNextStartAndClearChatEmptiesIt() {
        // A reply with an action card: its action and metadata are stored too.
        compose.send("remind me to call mom at 5pm")
        // Content, actions and metadata are kept so the restarted screen can be compared field by
        // field.
        val conversation = compose.chatViewModel().uiState.value.messages.map { Triple(it.content, it.actions, it.metadata) }
        // The user's message plus the reply.
        assertEquals(2, conversation.size)

        // A second activity in the same process gets its own view model, which must load the
        // history from the database; awaitMain idles the main looper until it does.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var restarted: ChatViewModel? = null
            scenario.onActivity { restarted = ViewModelProvider(it)[ChatViewModel::class.java] }
            awaitMain { restarted!!.uiState.value.messages.isNotEmpty() }
            assertEquals(conversation, restarted!!.uiState.value.messages.map { Triple(it.content, it.actions, it.metadata) })
        }

        compose.onNodeWithContentDescription("Clear chat").performClick()
        awaitMain { compose.chatViewModel().uiState.value.messages.isEmpty() }
        compose.onNodeWithText("Hi, I'm Oni", substring = true).assertExists()
        // A separate Room instance on the app's database file checks the stored rows;
        // allowMainThreadQueries is needed because runBlocking runs the query on the test thread.
        val database = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), OniDatabase::class.java, "oni_database")
            .allowMainThreadQueries().build()
        // A limit of 50 is enough here, since clearing must leave no rows at all.
        assertTrue(runBlocking { database.messageDao().getRecentMessages(50) }.isEmpty())
        database.close()
    }
}
