/*
 * Answers assistant prompts without a model by matching the user's text against fixed lists of
 * regular expressions. generate() takes out the last user turn and hands it to detectToolCall().
 * That method walks the tool pattern groups in a set order. On the first match it runs the
 * matching extract helper and wraps the result through buildToolJson() into a JSON string with
 * "tool" and "params". When no tool matches, generate() tries the conversational patterns in order
 * and returns canned text, often picked at random, or the current time and date. Nothing changes
 * between calls, and loadModel() and unloadModel() do nothing, so calls need no set order.
 */
package com.tordabex.oni.ai

import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Rule-Based Engine
 * 
 * Uses pattern matching + templates to handle common assistant tasks.
 * Detects tool calls, provides canned responses, and offers smart suggestions.
 * 
 * Features:
 * - Tool detection: reminder, calendar, app launch, search, device info, WhatsApp
 * - Text transformation: rewrite, summarize, smart reply
 * - General queries: greetings, time/date, jokes, weather disclaimer
 * 
 * Limitations:
 * - Limited to predefined patterns and templates
 * - No true language understanding or generation
 * - Simple keyword-based matching
 */
@Singleton
class RuleBasedEngine @Inject constructor() : InferenceEngine {
    
    /**
     * Reports zero bytes and "N/A" quantization, as this engine reads no weights file.
     */
    override fun getModelInfo() = ModelInfo(
        name = "Rule-Based Engine",
        sizeBytes = 0L,
        quantization = "N/A"
    )
    
    /**
     * No model is held, so callers route by keywords instead of asking this engine to classify;
     * generate() still answers at all times.
     */
    override fun isLoaded(): Boolean = false
    
    // Tool detection patterns
    private val reminderPatterns = listOf(
        Regex("remind(\\s+me)?\\s+to\\s+(.+?)(?:\\s+at\\s+(.+?))?(?:\\s+on\\s+(.+?))?$", RegexOption.IGNORE_CASE),
        Regex("set\\s+(?:a\\s+)?reminder\\s+(?:for\\s+)?(.+?)(?:\\s+at\\s+(.+?))?$", RegexOption.IGNORE_CASE),
        Regex("don't\\s+forget\\s+to\\s+(.+?)(?:\\s+at\\s+(.+?))?$", RegexOption.IGNORE_CASE),
        Regex("alert\\s+me\\s+(?:to\\s+)?(.+?)(?:\\s+at\\s+(.+?))?$", RegexOption.IGNORE_CASE)
    )
    
    /**
     * These are tried only after every reminder pattern misses, so "remind me to schedule X"
     * becomes a reminder. The last pattern also fires on a bare "meeting with the team at 4",
     * which gives title "the team" and time "4".
     */
    private val calendarPatterns = listOf(
        Regex("schedule\\s+(?:a\\s+)?(.+?)(?:\\s+at\\s+(.+?))?(?:\\s+on\\s+(.+?))?$", RegexOption.IGNORE_CASE),
        Regex("create\\s+(?:a\\s+)?(?:calendar\\s+)?event\\s+(?:for\\s+)?(.+?)(?:\\s+at\\s+(.+?))?$", RegexOption.IGNORE_CASE),
        Regex("book\\s+(?:a\\s+)?meeting\\s+(?:for\\s+)?(.+?)(?:\\s+at\\s+(.+?))?$", RegexOption.IGNORE_CASE),
        Regex("add\\s+(.+?)\\s+to\\s+(?:my\\s+)?calendar(?:\\s+at\\s+(.+))?", RegexOption.IGNORE_CASE),
        Regex("(?:i\\s+have\\s+)?(?:a\\s+)?(?:meeting|appointment)\\s+(?:with\\s+)?(.+?)(?:\\s+at\\s+(.+?))?$", RegexOption.IGNORE_CASE)
    )
    
    /**
     * Each pattern is found anywhere in the input and captures everything after the verb. Only
     * "start" drops a trailing " app", so "start maps app" gives "maps" while "open maps app"
     * gives "maps app".
     */
    private val appLaunchPatterns = listOf(
        Regex("open\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("launch\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("start\\s+(.+?)(?:\\s+app)?$", RegexOption.IGNORE_CASE),
        Regex("run\\s+(.+)", RegexOption.IGNORE_CASE)
    )
    
    /**
     * The first pattern strips a trailing "file" or "files", so "find my tax files" gives query
     * "my tax". The "where is/are" pattern drops a leading "my", so "where are my keys" gives
     * "keys".
     */
    private val searchPatterns = listOf(
        Regex("find\\s+(?:me\\s+)?(.+?)(?:\\s+files?)?$", RegexOption.IGNORE_CASE),
        Regex("search\\s+(?:for\\s+)?(.+)", RegexOption.IGNORE_CASE),
        Regex("look\\s+for\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("where\\s+(?:is|are)\\s+(?:my\\s+)?(.+)", RegexOption.IGNORE_CASE),
        Regex("locate\\s+(.+)", RegexOption.IGNORE_CASE)
    )
    
    /**
     * These patterns only decide that a device query was asked. The reported type is chosen
     * afterwards from keywords anywhere in the input, not from which pattern matched.
     */
    private val deviceInfoPatterns = listOf(
        Regex("(?:what'?s|how'?s|show|check)\\s+(?:my\\s+)?battery(?:\\s+level)?", RegexOption.IGNORE_CASE),
        Regex("(?:what'?s|how'?s|show|check)\\s+(?:my\\s+)?storage", RegexOption.IGNORE_CASE),
        Regex("(?:what'?s|how'?s|show|check)\\s+(?:my\\s+)?wifi", RegexOption.IGNORE_CASE),
        Regex("(?:what'?s|how'?s|show|check)\\s+(?:my\\s+)?bluetooth", RegexOption.IGNORE_CASE),
        Regex("(?:what'?s|how'?s|show|check)\\s+(?:my\\s+)?brightness", RegexOption.IGNORE_CASE),
        Regex("device\\s+(?:info|information|status)", RegexOption.IGNORE_CASE)
    )
    
    /**
     * Group 1 is the text to summarize, taken greedily to the end of the input: "tldr the meeting
     * notes" gives "the meeting notes".
     */
    private val summarizePatterns = listOf(
        Regex("summarize\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("(?:give\\s+me\\s+)?(?:a\\s+)?summary\\s+of\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("tldr\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("recap\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("(?:what'?s|tell\\s+me)\\s+the\\s+main\\s+points?\\s+of\\s+(.+)", RegexOption.IGNORE_CASE)
    )
    
    /**
     * The group layouts differ. In rewrite and rephrase, group 1 is the text and group 2 is an
     * optional "as" target. In "make it/this", group 1 is an optional "more ", group 2 the style
     * and group 3 the text. In "change tone", the text comes first and the target tone second.
     * extractRewriteParams reads them by position.
     */
    private val rewritePatterns = listOf(
        Regex("rewrite\\s+(.+?)(?:\\s+as\\s+(.+?))?$", RegexOption.IGNORE_CASE),
        Regex("rephrase\\s+(.+?)(?:\\s+as\\s+(.+?))?$", RegexOption.IGNORE_CASE),
        Regex("make\\s+(?:it|this)\\s+(more\\s+)?(.+?):\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("change\\s+(?:the\\s+)?tone\\s+(?:of\\s+)?(.+?)\\s+to\\s+(.+)", RegexOption.IGNORE_CASE)
    )
    
    /**
     * Group 1 holds the message to answer. In the "what should i say" pattern that group is
     * optional, and detectToolCall then falls back to the whole input.
     */
    private val smartReplyPatterns = listOf(
        Regex("suggest\\s+(?:a\\s+)?repl(?:y|ies)\\s+(?:to\\s+)?(.+)", RegexOption.IGNORE_CASE),
        Regex("what\\s+should\\s+i\\s+(?:say|reply|respond)(?:\\s+to\\s+(.+))?", RegexOption.IGNORE_CASE),
        Regex("how\\s+(?:to|should\\s+i)\\s+respond\\s+to\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("help\\s+me\\s+reply\\s+to\\s+(.+)", RegexOption.IGNORE_CASE)
    )
    
    /**
     * Each pattern needs a 10-to-15-digit number, optionally led by "+", in group 1 and the
     * message in group 2. A number written with spaces or dashes doesn't match, so such a prompt
     * moves on to the other tool groups.
     */
    private val whatsappPatterns = listOf(
        Regex("send\\s+(?:a\\s+)?whatsapp\\s+(?:message\\s+)?to\\s+(\\+?\\d{10,15})\\s+(?:saying|that)\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("wa\\s+(\\+?\\d{10,15})\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("whatsapp\\s+(\\+?\\d{10,15})\\s+(.+)", RegexOption.IGNORE_CASE),
        Regex("message\\s+(\\+?\\d{10,15})\\s+on\\s+whatsapp\\s+(?:saying|that)\\s+(.+)", RegexOption.IGNORE_CASE)
    )
    
    // General query patterns
    private val greetingPatterns = listOf(
        Regex("^(hi|hello|hey|good\\s+morning|good\\s+afternoon|good\\s+evening|greetings)\\b.*", RegexOption.IGNORE_CASE)
    )
    
    /**
     * These are used with matches(), but the trailing .* and the missing word boundary make this a
     * prefix test: any input that starts with "thank", "thanks" or "thx" qualifies.
     */
    private val gratitudePatterns = listOf(
        Regex("^(thanks?|thank\\s+you|appreciate\\s+it|thx).*", RegexOption.IGNORE_CASE)
    )
    
    /**
     * This is the same prefix test as for gratitude: the input must start with one of these words,
     * and anything may follow.
     */
    private val farewellPatterns = listOf(
        Regex("^(bye|goodbye|see\\s+you|farewell|take\\s+care).*", RegexOption.IGNORE_CASE)
    )
    
    /**
     * This is also a prefix test, and it is reached only when the input isn't a greeting, thanks
     * or farewell, so "hi, what can you do" gets a greeting.
     */
    private val helpPatterns = listOf(
        Regex("^(help|what\\s+can\\s+you\\s+do|how\\s+do\\s+(?:i|you)|capabilities).*", RegexOption.IGNORE_CASE)
    )
    
    /**
     * There is no trailing wildcard, so with matches() the whole input must be one of these
     * questions. "what's the time" matches, but "what's the time now" does not and drops to the
     * later checks.
     */
    private val timeDatePatterns = listOf(
        Regex("what(?:'s|\\s+is)\\s+(?:the\\s+)?time", RegexOption.IGNORE_CASE),
        Regex("what(?:'s|\\s+is)\\s+(?:the\\s+)?(?:date|day)", RegexOption.IGNORE_CASE),
        Regex("what(?:'s|\\s+is)\\s+today", RegexOption.IGNORE_CASE),
        Regex("what\\s+time\\s+is\\s+it\\??", RegexOption.IGNORE_CASE)
    )
    
    /**
     * These are whole-input matches too: "tell me a joke" and "tell joke" qualify, but "tell me a
     * joke please" does not.
     */
    private val jokePatterns = listOf(
        Regex("tell\\s+(?:me\\s+)?(?:a\\s+)?joke", RegexOption.IGNORE_CASE),
        Regex("make\\s+me\\s+laugh", RegexOption.IGNORE_CASE)
    )
    
    /**
     * No model loading needed for rule-based engine.
     */
    override suspend fun loadModel(modelPath: String) {
        // No-op: always ready
    }
    
    /**
     * Generate response using pattern matching and rules.
     * Detects tool calls and returns structured JSON when applicable.
     */
    override suspend fun generate(
        prompt: String,
        maxTokens: Int,
        temperature: Float
    ): String {
        // A prompt with history wraps the user's text as "...\n\nUser: <text>\n\nAssistant:"; only
        // that text is matched. Trimming lets the anchored patterns and matches() below line up
        // with the text itself. Values taken from capture groups also carry no outer whitespace.
        val input = prompt.substringAfterLast("User: ").substringBefore("\n\nAssistant:").trim()
        
        // Try to detect tool calls first
        val toolCall = detectToolCall(input)
        // The markers are cut only when present, because substringAfterLast and substringBefore
        // return the whole string otherwise, so a bare prompt is matched whole. Any tool hit ends
        // generate here, so "open the weather app" yields open_app JSON and never the weather
        // disclaimer.
        if (toolCall != null) {
            return toolCall
        }
        
        // Try general query handling
        return when {
            // The first true test wins, and all tests but the weather one use matches() on the
            // whole trimmed input. Weather uses contains(), so any input holding that word gets
            // the disclaimer.
            greetingPatterns.any { it.matches(input) } -> generateGreeting()
            gratitudePatterns.any { it.matches(input) } -> generateGratitude()
            farewellPatterns.any { it.matches(input) } -> generateFarewell()
            helpPatterns.any { it.matches(input) } -> generateHelpResponse()
            timeDatePatterns.any { it.matches(input) } -> generateTimeDate(input)
            jokePatterns.any { it.matches(input) } -> generateJoke()
            input.contains("weather", ignoreCase = true) -> generateWeatherDisclaimer()
            else -> generateGeneralResponse(input)
        }
    }
    
    /**
     * Detect if the prompt contains a tool call and return JSON.
     */
    private fun detectToolCall(prompt: String): String? {
        // WhatsApp detection
        for (pattern in whatsappPatterns) {
            // find() looks for the first match anywhere. Groups 1 and 2 are both required by every
            // WhatsApp pattern, so a hit carries both a number and a message.
            val match = pattern.find(prompt)
            if (match != null) {
                val params = extractWhatsAppParams(match)
                if (params.isNotEmpty()) {
                    return buildToolJson("send_whatsapp", params)
                }
            }
        }
        
        // Reminder detection
        for (pattern in reminderPatterns) {
            // find() accepts the phrase anywhere in the prompt. The tool groups are tried in a
            // fixed order (WhatsApp, reminder, calendar, app, search, device, summarize, rewrite,
            // reply), and the first hit returns. WhatsApp goes first, as its message text may hold
            // another tool's words.
            val match = pattern.find(prompt)
            if (match != null) {
                val params = extractReminderParams(match)
                // The result is returned without checking params. Each reminder pattern needs at
                // least one character for the title, so a title is always captured.
                return buildToolJson("set_reminder", params)
            }
        }
        
        // Calendar event detection
        for (pattern in calendarPatterns) {
            // As with reminders, the first calendar match returns at once, and the pattern's place
            // in the list decides which group layout extractCalendarParams sees.
            val match = pattern.find(prompt)
            if (match != null) {
                val params = extractCalendarParams(match)
                return buildToolJson("create_calendar_event", params)
            }
        }
        
        // App launch detection
        for (pattern in appLaunchPatterns) {
            val match = pattern.find(prompt)
            if (match != null) {
                // groupValues gives "" for an unmatched group. The empty check moves on to the
                // next pattern rather than returning a blank app name.
                val appName = match.groupValues.getOrNull(1)?.trim() ?: ""
                if (appName.isNotEmpty()) {
                    return buildToolJson("open_app", mapOf("app_name" to appName))
                }
            }
        }
        
        // Search detection
        for (pattern in searchPatterns) {
            val match = pattern.find(prompt)
            if (match != null) {
                val query = match.groupValues.getOrNull(1)?.trim() ?: ""
                if (query.isNotEmpty()) {
                    return buildToolJson("search_files", mapOf("query" to query))
                }
            }
        }
        
        // Device info detection
        for (pattern in deviceInfoPatterns) {
            val match = pattern.find(prompt)
            if (match != null) {
                // The priority is battery, storage, wifi, bluetooth, brightness, then "all". So
                // "check my wifi and battery" matches the wifi pattern yet reports "battery", and
                // "device status" with no keyword reports "all".
                val infoType = when {
                    prompt.contains("battery", ignoreCase = true) -> "battery"
                    prompt.contains("storage", ignoreCase = true) -> "storage"
                    prompt.contains("wifi", ignoreCase = true) -> "wifi"
                    prompt.contains("bluetooth", ignoreCase = true) -> "bluetooth"
                    prompt.contains("brightness", ignoreCase = true) -> "brightness"
                    else -> "all"
                }
                return buildToolJson("device_info", mapOf("query" to infoType))
            }
        }
        
        // Summarize detection
        for (pattern in summarizePatterns) {
            val match = pattern.find(prompt)
            if (match != null) {
                val content = match.groupValues.getOrNull(1)?.trim() ?: ""
                if (content.isNotEmpty()) {
                    return buildToolJson("summarize", mapOf("text" to content))
                }
            }
        }
        
        // Rewrite detection
        for (pattern in rewritePatterns) {
            val match = pattern.find(prompt)
            if (match != null) {
                // extractRewriteParams sets "text" in both of its branches, so any rewrite match
                // returns rewrite JSON.
                val params = extractRewriteParams(match, prompt)
                if (params.isNotEmpty()) {
                    return buildToolJson("rewrite", params)
                }
            }
        }
        
        // Smart reply detection
        for (pattern in smartReplyPatterns) {
            val match = pattern.find(prompt)
            if (match != null) {
                // When group 1 is empty, the whole input becomes the message, so "what should i
                // reply" sends that sentence itself.
                val message = match.groupValues.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() } ?: prompt
                return buildToolJson("smart_reply", mapOf("message" to message))
            }
        }
        
        // Null tells generate() to fall back to the conversational replies.
        return null
    }
    
    /**
     * Extract reminder parameters from regex match.
     */
    private fun extractReminderParams(match: MatchResult): Map<String, String> {
        val params = mutableMapOf<String, String>()
        
        // groupValues.size is the pattern's capture-group count plus one. The first reminder
        // pattern has four groups (size 5) and the other three have two (size 3), so the list
        // position of the matching pattern picks the branch.
        when (match.groupValues.size) {
            2 -> params["title"] = match.groupValues.getOrNull(1)?.trim() ?: ""
            3 -> {
                params["title"] = match.groupValues.getOrNull(1)?.trim() ?: ""
                // An optional group that took no part in the match comes back as "", so "set a
                // reminder for lunch" stores the title "lunch" and no "time" key.
                match.groupValues.getOrNull(2)?.trim()?.let {
                    if (it.isNotEmpty()) params["time"] = it
                }
            }
            // "remind (me) to <title> at <time> on <date>" has title in group 2, time in group 3,
            // date in group 4
            4, 5 -> {
                params["title"] = match.groupValues.getOrNull(2)?.trim() ?: ""
                match.groupValues.getOrNull(3)?.trim()?.let {
                    if (it.isNotEmpty()) params["time"] = it
                }
                match.groupValues.getOrNull(4)?.trim()?.let {
                    if (it.isNotEmpty()) params["date"] = it
                }
            }
        }
        
        return params
    }
    
    /**
     * Extract calendar event parameters from regex match.
     */
    private fun extractCalendarParams(match: MatchResult): Map<String, String> {
        val params = mutableMapOf<String, String>()
        
        // The first calendar pattern has three groups (size 4): "schedule a dentist visit at 3pm
        // on Monday" gives title "dentist visit", time "3pm" and date "Monday". The other four
        // patterns have two groups (size 3) and give a title and an optional time.
        when (match.groupValues.size) {
            2 -> params["title"] = match.groupValues.getOrNull(1)?.trim() ?: ""
            3 -> {
                params["title"] = match.groupValues.getOrNull(1)?.trim() ?: ""
                match.groupValues.getOrNull(2)?.trim()?.let {
                    if (it.isNotEmpty()) params["time"] = it
                }
            }
            4 -> {
                params["title"] = match.groupValues.getOrNull(1)?.trim() ?: ""
                match.groupValues.getOrNull(2)?.trim()?.let {
                    if (it.isNotEmpty()) params["time"] = it
                }
                match.groupValues.getOrNull(3)?.trim()?.let {
                    if (it.isNotEmpty()) params["date"] = it
                }
            }
        }
        
        return params
    }
    
    /**
     * Extract rewrite parameters from regex match and prompt.
     */
    private fun extractRewriteParams(match: MatchResult, prompt: String): Map<String, String> {
        val params = mutableMapOf<String, String>()
        
        // Try to extract style from prompt
        val style = when {
            // Only the first listed keyword found anywhere in the input counts, so a prompt
            // holding both "casual" and "friendly" gets "casual".
            prompt.contains("formal", ignoreCase = true) -> "formal"
            prompt.contains("casual", ignoreCase = true) -> "casual"
            prompt.contains("professional", ignoreCase = true) -> "professional"
            prompt.contains("friendly", ignoreCase = true) -> "friendly"
            else -> null
        }
        
        if (style != null) {
            params["tone"] = style
            // For example, "rewrite hello there formal" is cut at "formal" to "rewrite hello
            // there", and the prefix is stripped to give "hello there". removePrefix is
            // case-sensitive, so only lowercase "rewrite" and "make it" are removed. "make it/this
            // more <style>: <text>" gives the text after the colon (group 3).
            params["text"] = match.groupValues.getOrNull(3)?.trim() ?: extractContent(prompt, style)
        } else {
            // With no style keyword, the "as" part supplies the tone: "rephrase see you soon as a
            // question" gives text "see you soon" and tone "a question".
            params["text"] = match.groupValues.getOrNull(1)?.trim() ?: ""
            match.groupValues.getOrNull(2)?.trim()?.let {
                if (it.isNotEmpty()) params["tone"] = it
            }
        }
        
        return params
    }
    
    /**
     * Extract WhatsApp parameters from regex match.
     */
    private fun extractWhatsAppParams(match: MatchResult): Map<String, String> {
        val params = mutableMapOf<String, String>()
        
        // The keys are "phone_number" and "message", and the number keeps its leading "+" when one
        // was given.
        match.groupValues.getOrNull(1)?.trim()?.let {
            if (it.isNotEmpty()) params["phone_number"] = it
        }
        match.groupValues.getOrNull(2)?.trim()?.let {
            if (it.isNotEmpty()) params["message"] = it
        }
        
        return params
    }
    
    /**
     * Extract content from prompt for style-based rewrite.
     */
    private fun extractContent(prompt: String, styleKeyword: String): String {
        // split() cuts at every occurrence of the keyword, ignoring case, and only the text before
        // the first one is kept. When the input starts with the keyword, that piece is empty and
        // the result is "".
        val words = prompt.split(styleKeyword, ignoreCase = true)
        return words.firstOrNull()?.trim()?.removePrefix("rewrite")?.removePrefix("make it")?.trim() ?: ""
    }
    
    /**
     * Build tool call JSON string.
     */
    private fun buildToolJson(toolName: String, params: Map<String, String>): String {
        // Keys appear only for values the extract helpers added, so a missing time or date is
        // absent from "params" rather than null.
        val json = JSONObject()
        json.put("tool", toolName)
        // The result is a compact string such as a "tool" of "open_app" with "params" holding
        // "app_name".
        json.put("params", JSONObject(params))
        return json.toString()
    }
    
    // General query response generators
    
    private fun generateGreeting(): String {
        val greetings = listOf(
            "Hello! How can I assist you today?",
            "Hi there! What can I help you with?",
            "Hey! I'm here to help. What do you need?",
            "Greetings! How may I be of service?"
        )
        // random() draws a fresh entry on each call, so the same prompt can get different replies.
        // The gratitude, farewell, joke and general replies work the same way.
        return greetings.random()
    }
    
    private fun generateGratitude(): String {
        val responses = listOf(
            "You're welcome! Happy to help.",
            "My pleasure! Let me know if you need anything else.",
            "Glad I could help!",
            "Anytime! Feel free to ask if you need more assistance."
        )
        return responses.random()
    }
    
    private fun generateFarewell(): String {
        val farewells = listOf(
            "Goodbye! Have a great day!",
            "See you later! Take care.",
            "Bye! Feel free to come back anytime.",
            "Take care! Happy to help whenever you need."
        )
        return farewells.random()
    }
    
    private fun generateHelpResponse(): String {
        return """
            I'm your on-device AI assistant! Here's what I can do:
            
            • Set reminders and create calendar events
            • Open apps on your device
            • Search for files and information
            • Check device information (battery, storage, etc.)
            • Summarize text and rewrite content
            • Suggest smart replies to messages
            • Send WhatsApp messages
            • Answer general questions
            
            Just ask me naturally, and I'll do my best to help!
        """.trimIndent()
    }
    
    private fun generateTimeDate(prompt: String): String {
        // One Date is taken per call and formatted with the device's default locale, so the day
        // and month names follow that locale.
        val now = java.util.Date()
        return when {
            // The "time" test comes first. "what's the day" holds none of the keywords and takes
            // the else branch, which reports the weekday, date and time together.
            prompt.contains("time", ignoreCase = true) -> {
                val format = java.text.SimpleDateFormat("h:mm a", java.util.Locale.getDefault())
                "The current time is ${format.format(now)}."
            }
            prompt.contains("date", ignoreCase = true) || prompt.contains("today", ignoreCase = true) -> {
                val format = java.text.SimpleDateFormat("EEEE, MMMM d, yyyy", java.util.Locale.getDefault())
                "Today is ${format.format(now)}."
            }
            else -> {
                val format = java.text.SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a", java.util.Locale.getDefault())
                "It is ${format.format(now)}."
            }
        }
    }
    
    private fun generateJoke(): String {
        val jokes = listOf(
            "Why did the smartphone go to therapy? It had too many issues with its motherboard!",
            "Why don't phones ever get lonely? They're always in airplane mode!",
            "What do you call a phone that isn't smart? A telephone!",
            "Why was the computer cold? It left its Windows open!"
        )
        return jokes.random()
    }
    
    private fun generateWeatherDisclaimer(): String {
        return "I'm an on-device assistant and don't have access to live weather data. " +
               "Try asking your device's weather app or checking online!"
    }
    
    private fun generateGeneralResponse(prompt: String): String {
        // For general queries we don't have knowledge about, provide helpful response
        return when {
            // The tests run in order: any "?" wins, then a "who" or "what" substring anywhere, so
            // "somewhat" counts, and only then the echo branch.
            prompt.contains("?") -> {
                val responses = listOf(
                    "That's an interesting question! I'm a rule-based assistant, so my knowledge is limited. " +
                    "For complex queries, consider loading a language model.",
                    "I'd love to help answer that, but I might need more context or a language model " +
                    "for accurate information.",
                    "Great question! My capabilities are best suited for device tasks and simple queries. " +
                    "For detailed answers, a full LLM would be better."
                )
                responses.random()
            }
            prompt.contains("who", ignoreCase = true) || prompt.contains("what", ignoreCase = true) -> {
                "I'm a lightweight on-device assistant. For factual questions, I recommend " +
                "loading a language model for more accurate responses."
            }
            else -> {
                // The echo quotes at most 30 characters of the input and adds "..." only when the
                // input was longer, so a 45-character input shows its first 30 characters followed
                // by "...".
                val responses = listOf(
                    "I understand you're asking about '${prompt.take(30)}${if (prompt.length > 30) "..." else ""}'. " +
                    "How can I assist you with that?",
                    "I'm here to help! Could you be more specific about what you need?",
                    "I can help with reminders, calendar events, app launching, and more. " +
                    "What would you like me to do?"
                )
                responses.random()
            }
        }
    }
    
    /**
     * No real cleanup needed.
     */
    override fun unloadModel() {
        // No-op: nothing to unload
    }
}
