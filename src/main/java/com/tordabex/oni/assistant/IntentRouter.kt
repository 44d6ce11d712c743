/*
 * Turns free-form user text into an AssistantIntent: a plain chat reply, a single tool call with
 * extracted parameters, or a hybrid of both. Keyword routing in route() checks the hybrid regexes
 * first, then an ordered keyword chain picks one tool name, and a per-tool regex block fills its
 * parameter map. routeWithLLM() asks the active inference engine for a one-line classification
 * plus an optional JSON line, and falls back to route() when the engine is not loaded or anything
 * throws. The keyword lists and patterns are fixed at construction and never changed, so routing
 * holds no per-call state.
 */
package com.tordabex.oni.assistant

import com.tordabex.oni.ai.InferenceEngine
import com.tordabex.oni.domain.model.AssistantIntent
import com.tordabex.oni.domain.model.ConversationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Routes user input to appropriate intent and tool.
 */
@Singleton
class IntentRouter @Inject constructor(
    @Named("active") private val inferenceEngine: InferenceEngine,
    private val toolRegistry: ToolRegistry
) {
    
    // Simple keyword-based routing for common patterns
    private val reminderKeywords = listOf("remind", "reminder", "alert", "notify", "don't forget")
    /**
     * All keyword lists are lowercase and matched as plain substrings of the lowercased input, so
     * a word also matches inside a longer word, e.g. "run" inside "running".
     */
    private val calendarKeywords = listOf("calendar", "event", "schedule", "meeting", "appointment", "book")
    /**
     * These verbs only choose open_app when isGeneralQuestion finds no question phrase.
     */
    private val appKeywords = listOf("open", "launch", "start", "run")
    /**
     * These only choose search_files when containsFileContext also finds a file word.
     */
    private val searchKeywords = listOf("find", "search", "look for", "locate", "where")
    private val deviceKeywords = listOf("battery", "storage", "wifi", "bluetooth", "brightness", "device")
    private val summarizeKeywords = listOf("summarize", "summary", "tldr", "recap", "main points")
    private val rewriteKeywords = listOf("rewrite", "rephrase", "make it", "change tone", "formal", "casual")
    private val smartReplyKeywords = listOf("suggest reply", "what should i say", "how to respond", "help me reply")
    private val whatsappKeywords = listOf("whatsapp", "wa message", "message on whatsapp", "send whatsapp", "whatsapp message")
    
    // Hybrid patterns: "tell me X and remind me Y"
    private val hybridPatterns = listOf(
        Regex("(.*?)\\s+(?:and|then|also)\\s+(remind|schedule|open|find|search)", RegexOption.IGNORE_CASE),
        Regex("(?:remind|schedule|open|find)\\s+.*?\\s+(?:and|then)\\s+((tell|explain|what).*)", RegexOption.IGNORE_CASE)
    )
    
    /**
     * Route user input to appropriate intent
     */
    fun route(input: String, context: ConversationContext): AssistantIntent {
        // detectToolFromKeywords uses case-sensitive contains against lowercase lists, so it must
        // get this lowercased copy; the regex steps get the original text.
        val lowercaseInput = input.lowercase()
        
        // Check for hybrid patterns first
        for (pattern in hybridPatterns) {
            // Patterns run on the original input with IGNORE_CASE. The chat part is group 1 of the
            // first pattern that matches: the text before the tool verb, or the question after it.
            // If no tool keyword is found, the same lowercased input gives null below as well, so
            // the result is chat.
            val match = pattern.find(input)
            if (match != null) {
                // The verb in group 2 is discarded; the tool comes from the keyword chain over the
                // whole input. Example: "what is the weather and remind me to call mom" gives chat
                // part "what is the weather", tool set_reminder and title "call mom".
                val (chatPart, _) = extractHybridComponents(input, match)
                val toolName = detectToolFromKeywords(lowercaseInput)
                // A hybrid match can still yield no tool, e.g. "what is X and open maps": "what
                // is" marks a general question, so open_app is skipped.
                if (toolName != null) {
                    val params = extractParametersFromInput(input, toolName)
                    return AssistantIntent.HybridResponse(chatPart, toolName, params)
                }
            }
        }
        
        // Check for direct tool intents
        val toolName = detectToolFromKeywords(lowercaseInput)
        if (toolName != null) {
            val params = extractParametersFromInput(input, toolName)
            return AssistantIntent.ToolCall(toolName, params)
        }
        
        // Default to chat
        return AssistantIntent.ChatResponse(input)
    }
    
    /**
     * Route using lightweight LLM classification (if available)
     * Silently falls back to keyword routing if model not loaded
     */
    suspend fun routeWithLLM(input: String, context: ConversationContext): AssistantIntent {
        // The try covers generate and parsing, so an exception from either ends in keyword
        // routing.
        return try {
            // Check if model is loaded - if not, silently use keyword routing
            if (!inferenceEngine.isLoaded()) {
                return route(input, context)
            }

            val classificationPrompt = buildClassificationPrompt(input, context)
            val response = inferenceEngine.generate(
                prompt = classificationPrompt,
                maxTokens = 150,
                temperature = 0.3f
            )
            
            // Only the raw generated text is passed on; the original input goes along for
            // fallbacks and chat replies.
            parseClassificationResponse(response, input)
        } catch (e: Exception) {
            // Silently fall back to keyword routing
            route(input, context)
        }
    }
    
    /**
     * The first matching branch wins, so "remind me to open the calendar" yields set_reminder, not
     * open_app or create_calendar_event.
     */
    private fun detectToolFromKeywords(input: String): String? {
        return when {
            reminderKeywords.any { input.contains(it) } -> "set_reminder"
            calendarKeywords.any { input.contains(it) } -> "create_calendar_event"
            whatsappKeywords.any { input.contains(it) } -> "send_whatsapp"
            appKeywords.any { input.contains(it) } && !isGeneralQuestion(input) -> "open_app"
            // "find my photo" gives search_files, while "where is the station" has no file word
            // and falls through to the later branches.
            searchKeywords.any { input.contains(it) } && containsFileContext(input) -> "search_files"
            deviceKeywords.any { input.contains(it) } -> "device_info"
            summarizeKeywords.any { input.contains(it) } -> "summarize"
            rewriteKeywords.any { input.contains(it) } -> "rewrite"
            smartReplyKeywords.any { input.contains(it) } -> "smart_reply"
            else -> null
        }
    }
    
    /**
     * Returns an empty map for tool names without a branch, such as names produced by the model,
     * and for inputs the tool's regex does not match.
     */
    private fun extractParametersFromInput(input: String, toolName: String): Map<String, String> {
        val params = mutableMapOf<String, String>()
        
        when (toolName) {
            "set_reminder" -> {
                // Extract title, time and date: "remind me to X at Y on Z" or "remind me to X in 2 hours"
                val reminderPattern = Regex("remind(?:\\s+me)?\\s+to\\s+(.+?)(?:\\s+at\\s+(.+?)|\\s+(in\\s+\\d+\\s+\\w+))?(?:\\s+on\\s+(.+?))?$", RegexOption.IGNORE_CASE)
                reminderPattern.find(input)?.let { match ->
                    match.groupValues.getOrNull(1)?.trim()?.let { params["title"] = it }
                    (match.groupValues[2] + match.groupValues[3]).trim().takeIf { it.isNotEmpty() }?.let { params["time"] = it }
                    match.groupValues.getOrNull(4)?.trim()?.takeIf { it.isNotEmpty() }?.let { params["date"] = it }
                }
            }
            
            "create_calendar_event" -> {
                // Extract event details
                val eventPattern = Regex("(?:schedule|create|book)\\s+(?:a\\s+)?(?:meeting|event)?\\s*(.+?)(?:\\s+at\\s+(.+?))?(?:\\s+on\\s+(.+?))?$", RegexOption.IGNORE_CASE)
                eventPattern.find(input)?.let { match ->
                    match.groupValues.getOrNull(1)?.trim()?.let { params["title"] = it }
                    match.groupValues.getOrNull(2)?.trim()?.takeIf { it.isNotEmpty() }?.let { params["time"] = it }
                    match.groupValues.getOrNull(3)?.trim()?.takeIf { it.isNotEmpty() }?.let { params["date"] = it }
                }
            }
            
            "open_app" -> {
                // Extract app name
                val appPattern = Regex("(?:open|launch|start|run)\\s+(.+?)(?:\\s+app)?$", RegexOption.IGNORE_CASE)
                // Example: "open Spotify app" gives app_name "Spotify"; the trailing " app" is
                // dropped.
                appPattern.find(input)?.let { params["app_name"] = it.groupValues[1].trim() }
            }

            "smart_reply" -> {
                // Pass the full input as the message for context
                params["message"] = input
            }

            "send_whatsapp" -> {
                // Extract phone number and message
                val phonePattern = Regex("(\\+?\\d{10,15})")
                // Only the first unbroken run of 10 to 15 digits counts, so digits split by spaces
                // or dashes set no phone_number.
                phonePattern.find(input)?.let { params["phone_number"] = it.groupValues[1] }
                
                val messagePattern = Regex("(?:saying|that says|with message|message)\\s+(.+)$", RegexOption.IGNORE_CASE)
                // Example: "send whatsapp to 0123456789 saying see you soon" gives phone_number
                // "0123456789" and message "see you soon".
                messagePattern.find(input)?.let { params["message"] = it.groupValues[1].trim() }
            }

            
            "search_files" -> {
                // Extract search query
                val searchPattern = Regex("(?:find|search|look for|locate)\\s+(.+)", RegexOption.IGNORE_CASE)
                // The query is everything after the first verb, e.g. "find my vacation photos"
                // gives "my vacation photos".
                searchPattern.find(input)?.let { params["query"] = it.groupValues[1].trim() }
            }
            
            "device_info" -> {
                // Determine what info is requested
                val infoType = when {
                    input.contains("battery", ignoreCase = true) -> "battery"
                    input.contains("storage", ignoreCase = true) -> "storage"
                    input.contains("wifi", ignoreCase = true) -> "wifi"
                    input.contains("bluetooth", ignoreCase = true) -> "bluetooth"
                    input.contains("brightness", ignoreCase = true) -> "brightness"
                    else -> "all"
                }
                params["query"] = infoType
            }
            
            "rewrite" -> {
                // Extract content to rewrite and style
                val style = when {
                    input.contains("formal", ignoreCase = true) -> "formal"
                    input.contains("casual", ignoreCase = true) -> "casual"
                    input.contains("professional", ignoreCase = true) -> "professional"
                    input.contains("friendly", ignoreCase = true) -> "friendly"
                    else -> "neutral"
                }
                params["tone"] = style
                
                // Try to extract the actual content to rewrite
                val contentPattern = Regex("(?:rewrite|rephrase)\\s+(.+?)(?:\\s+as\\s+|\\s+to\\s+|$)", RegexOption.IGNORE_CASE)
                contentPattern.find(input)?.let { params["text"] = it.groupValues[1].trim() }
            }
            
            "summarize" -> {
                // Extract content to summarize
                val summarizePattern = Regex("(?:summarize|summary|tldr|recap)\\s+(.+)", RegexOption.IGNORE_CASE)
                summarizePattern.find(input)?.let { params["text"] = it.groupValues[1].trim() }
            }
        }
        
        return params
    }
    
    private fun extractHybridComponents(input: String, match: MatchResult): Pair<String, String> {
        // Extract explanation and tool parts from hybrid patterns
        val groups = match.groupValues
        // For the second hybrid pattern, group 1 is the question after "and"/"then" and group 2 is
        // only its first word, e.g. "tell".
        return if (groups.size >= 3) {
            Pair(groups[1].trim(), groups[2].trim())
        } else {
            Pair(input, "")
        }
    }
    
    /**
     * Matching is substring-based and ignores case, so a phrase anywhere in the input counts.
     */
    private fun isGeneralQuestion(input: String): Boolean {
        val questionWords = listOf("what is", "how to", "why", "when", "who", "tell me about")
        return questionWords.any { input.contains(it, ignoreCase = true) }
    }
    
    private fun containsFileContext(input: String): Boolean {
        val fileKeywords = listOf("file", "document", "photo", "image", "video", "download", "folder")
        return fileKeywords.any { input.contains(it, ignoreCase = true) }
    }
    
    /**
     * The prompt asks for the classification on the first line and JSON parameters on the second,
     * which is the layout parseClassificationResponse reads.
     */
    private fun buildClassificationPrompt(input: String, context: ConversationContext): String {
        val toolDescriptions = toolRegistry.getToolDescriptions()
        
        return """You are an intent classifier for a mobile assistant. Analyze the user's input and determine their intent.

Available tools:
$toolDescriptions

User input: "$input"

Classify this as one of:
1. "chat" - General conversation or question
2. "tool:TOOL_NAME" - Request to use a specific tool
3. "hybrid:TOOL_NAME" - Combination of chat and tool use

Respond with ONLY the classification (e.g., "chat", "tool:set_reminder", "hybrid:open_app").
If it's a tool or hybrid, extract parameters in JSON format on the next line.

Classification:"""
    }
    
    private fun parseClassificationResponse(response: String, originalInput: String): AssistantIntent {
        val lines = response.trim().lines()
        // An empty response still yields one empty line, which reaches the else branch as chat.
        // The line is lowercased, so "Tool:Set_Reminder" becomes tool name "set_reminder", but a
        // quoted "\"tool:x\"" fails both prefix checks and becomes chat.
        val classification = lines.firstOrNull()?.trim()?.lowercase() ?: return AssistantIntent.ChatResponse(originalInput)
        
        return when {
            classification.startsWith("tool:") -> {
                val toolName = classification.substringAfter("tool:").trim()
                // Only the second line is parsed; JSON spread over several lines fails to parse
                // and gives an empty map rather than the keyword extraction.
                val params = if (lines.size > 1) {
                    parseJsonParams(lines[1])
                } else {
                    extractParametersFromInput(originalInput, toolName)
                }
                AssistantIntent.ToolCall(toolName, params)
            }
            classification.startsWith("hybrid:") -> {
                val toolName = classification.substringAfter("hybrid:").trim()
                val params = if (lines.size > 1) {
                    parseJsonParams(lines[1])
                } else {
                    extractParametersFromInput(originalInput, toolName)
                }
                // Unlike keyword routing, the chat part here is the whole original input.
                AssistantIntent.HybridResponse(originalInput, toolName, params)
            }
            else -> AssistantIntent.ChatResponse(originalInput)
        }
    }
    
    private fun parseJsonParams(jsonString: String): Map<String, String> {
        return try {
            val json = JSONObject(jsonString)
            val params = mutableMapOf<String, String>()
            // Any exception while reading a key discards every key gathered so far and returns an
            // empty map.
            json.keys().forEach { key ->
                params[key] = json.getString(key)
            }
            params
        } catch (e: Exception) {
            emptyMap()
        }
    }
}
