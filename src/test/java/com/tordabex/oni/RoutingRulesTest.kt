package com.tordabex.oni

import android.net.Uri
import com.tordabex.oni.ai.RuleBasedEngine
import com.tordabex.oni.assistant.IntentRouter
import com.tordabex.oni.assistant.ToolExecutor
import com.tordabex.oni.assistant.ToolRegistry
import com.tordabex.oni.deeplink.DeeplinkAction
import com.tordabex.oni.deeplink.DeeplinkHandler
import com.tordabex.oni.domain.model.AssistantIntent
import com.tordabex.oni.domain.model.ConversationContext
import com.tordabex.oni.tools.impl.DeviceInfoTool
import com.tordabex.oni.tools.impl.MessageDraftTool
import com.tordabex.oni.tools.impl.RewriteTool
import com.tordabex.oni.tools.impl.SmartReplyTool
import com.tordabex.oni.tools.impl.SummarizeTool
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that routing rests on: keys the tools read, keyword guards, the engine's prompt, deeplinks. */
@RunWith(RobolectricTestRunner::class)
class RoutingRulesTest {
    private val engine = RuleBasedEngine()
    private val registry = ToolRegistry().apply {
        listOf(DeviceInfoTool(RuntimeEnvironment.getApplication()), SummarizeTool(), RewriteTool(), SmartReplyTool()).forEach(::register)
    }
    private val router = IntentRouter(engine, registry)

    private fun route(input: String) = router.route(input, ConversationContext())

    @Test
    fun routedParametersCarryEveryKeyTheToolRequires() {
        for (input in listOf("check battery", "summarize The cat sat. The dog ran.", "rewrite I can't come today as formal", "help me reply to thanks")) {
            val call = route(input) as AssistantIntent.ToolCall
            val required = registry.getTool(call.toolName)!!.parameterSchema.filterValues { it.required }.keys
            assertTrue("$input -> ${call.params}", call.params.keys.containsAll(required))
        }
        assertEquals(mapOf("text" to "I can't come today", "tone" to "formal"), (route("rewrite I can't come today as formal") as AssistantIntent.ToolCall).params)
        assertEquals(mapOf("title" to "stretch", "time" to "in 2 hours"), (route("remind me to stretch in 2 hours") as AssistantIntent.ToolCall).params)
    }

    @Test
    fun questionsAndSearchesWithoutAFileWordStayChat() {
        assertTrue(route("what is open source") is AssistantIntent.ChatResponse)
        assertTrue(route("where is the party") is AssistantIntent.ChatResponse)
        assertEquals("search_files", (route("find beach photo") as AssistantIntent.ToolCall).toolName)
    }

    @Test
    fun ruleEngineHoldsNoModelAndAnswersOnlyTheUserTextOfAHistoryPrompt() {
        assertFalse(engine.isLoaded())
        val reply = runBlocking { engine.generate("USER: hi\nASSISTANT: Hello!\n\nUser: what is the time\n\nAssistant:", 256, 0.7f) }
        assertTrue(reply, reply.startsWith("The current time is"))
    }

    @Test
    fun ruleEngineToolCallsTakeWholeValuesAndWhatsAppMessagesKeepOtherToolsWords() {
        fun call(input: String): Pair<String, Map<String, String>> {
            val json = JSONObject(runBlocking { engine.generate(input, 256, 0.7f) })
            val params = json.getJSONObject("params")
            return json.getString("tool") to params.keys().asSequence().associateWith { params.getString(it) }
        }
        assertEquals("set_reminder" to mapOf("title" to "dentist", "time" to "4pm"), call("set a reminder for dentist at 4pm"))
        assertEquals("set_reminder" to mapOf("title" to "call mom", "time" to "5pm", "date" to "friday"), call("remind me to call mom at 5pm on friday"))
        assertEquals("create_calendar_event" to mapOf("title" to "team sync", "time" to "3pm", "date" to "monday"), call("schedule team sync at 3pm on monday"))
        assertEquals("open_app" to mapOf("app_name" to "spotify"), call("start spotify app"))
        assertEquals("search_files" to mapOf("query" to "the invoice"), call("find me the invoice"))
        assertEquals("rewrite" to mapOf("text" to "hello there", "tone" to "a poem"), call("rewrite hello there as a poem"))
        assertEquals("rewrite" to mapOf("text" to "we need it now", "tone" to "formal"), call("make this more formal: we need it now"))
        assertEquals("smart_reply" to mapOf("message" to "what should i reply"), call("what should i reply"))
        assertEquals("send_whatsapp" to mapOf("phone_number" to "15551234567", "message" to "lets find a time"), call("wa 15551234567 lets find a time"))
        assertEquals(AssistantIntent.HybridResponse("what time is it", "set_reminder", mapOf("title" to "call mom", "time" to "5pm and what time is it")),
            route("remind me to call mom at 5pm and what time is it"))
    }

    @Test
    fun draftAndRewriteContractWholeWordsAndShortenPhrasesKeepingTheirMeaning() = runBlocking {
        val draft = MessageDraftTool().execute(mapOf("content" to "we are not coming to this note", "tone" to "casual"))
        assertEquals("Hey,\n\nwe aren't coming to this note\n\nThanks!", draft.data["draftedMessage"])
        val concise = RewriteTool().execute(mapOf("text" to "We stayed in due to the fact that it rained", "tone" to "concise"))
        assertEquals("We stayed in because it rained", concise.data["rewrittenText"])
    }

    @Test
    fun deeplinksNeedTheChatRouteAndReplyOnlyWithASender() {
        val https = DeeplinkHandler.parseUri(Uri.parse("https://deeplink-host.example/chat?message=hi&lang=en"))
        assertEquals(DeeplinkAction.OPEN_CHAT, https.action)
        assertEquals("hi" to mapOf("lang" to "en"), https.message to https.extraParams)
        assertEquals(DeeplinkAction.UNKNOWN, DeeplinkHandler.parseUri(Uri.parse("oni://settings?message=hi")).action)
    }

    @Test
    fun toolExecutorRejectsUnknownToolsAndMissingParameters() = runBlocking {
        val executor = ToolExecutor(registry)
        assertEquals("Tool 'fly' not found", executor.execute(AssistantIntent.ToolCall("fly", emptyMap())).output)
        val missing = executor.execute(AssistantIntent.ToolCall("rewrite", mapOf("text" to "hello")))
        assertEquals(false to "Missing required parameters: tone", missing.success to missing.output)
    }
}
