/*
 * Offers three fixed reply suggestions for an incoming message, chosen by keyword rules. execute
 * checks the message, analyzeMessage sorts it into a message type and a sentiment using lowercase
 * substring and prefix checks, and generateReplies maps that pair to one hard-coded list of three
 * replies. The result holds a numbered text block for display and a data map with the same replies
 * plus the enum names. Nothing is kept between calls, so each execution depends only on its
 * parameters.
 */
package com.tordabex.oni.tools.impl

import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import javax.inject.Inject

class SmartReplyTool @Inject constructor() : Tool {

    override val name = "smart_reply"
    override val description = "Generate 3 smart reply suggestions based on an incoming message"
    override val parameterSchema = mapOf(
        "message" to ParameterInfo("The message to reply to", required = true),
        "context" to ParameterInfo("Additional context about the conversation", required = false)
    )

    private enum class MessageType {
        QUESTION, GREETING, REQUEST, GRATITUDE, CONFIRMATION, STATEMENT
    }

    private enum class Sentiment {
        POSITIVE, NEGATIVE, NEUTRAL
    }

    private data class MessageAnalysis(
        val type: MessageType,
        val sentiment: Sentiment
    )

    /**
     * Returns false for every parameter map, so the tool never asks for a confirmation step before
     * running.
     */
    override fun requiresConfirmation(params: Map<String, String>): Boolean = false

    override suspend fun execute(params: Map<String, String>): ToolResult {
        val message = params["message"]
        val context = params["context"]

        // A null, empty or whitespace-only message ends here with a failed result and no analysis.
        // A missing context is allowed and reaches generateReplies as null.
        if (message.isNullOrBlank()) {
            return ToolResult(false, "Error: Message is required")
        }

        val analysis = analyzeMessage(message)

        val replies = generateReplies(message, analysis, context)

        // With three replies the text is the header, a blank line, then "1. …", blank, "2. …",
        // blank, "3. …". The check at the index leaves no blank line after the last entry.
        val output = buildString {
            appendLine("Smart Reply Suggestions:")
            appendLine()
            replies.forEachIndexed { index, reply ->
                appendLine("${index + 1}. $reply")
                if (index < replies.size - 1) {
                    appendLine()
                }
            }
        }

        // The data map carries the reply list itself and the enum constant names, for example
        // "GREETING" and "POSITIVE", so callers can read the result without parsing the output
        // text.
        return ToolResult(
            success = true,
            output = output,
            data = mapOf(
                "replies" to replies,
                "messageType" to analysis.type.name,
                "sentiment" to analysis.sentiment.name
            )
        )
    }

    /**
     * Only the message is examined, after lowercasing, and the first matching branch in each when
     * decides the result.
     */
    private fun analyzeMessage(message: String): MessageAnalysis {
        val lowerMessage = message.lowercase()

        // Branch order settles overlaps. "Hello, can you help?" contains "?" and so is QUESTION,
        // not GREETING or REQUEST. "Thanks, please help" is GRATITUDE because that branch comes
        // before REQUEST. CONFIRMATION needs the whole message to equal a listed word, so "ok." or
        // "yes please" does not match it. "yes please" falls to REQUEST through "please", and
        // "ok." ends up as STATEMENT.
        val type = when {
            // Questions
            lowerMessage.contains("?") ||
            lowerMessage.startsWith("what") || lowerMessage.startsWith("when") ||
            lowerMessage.startsWith("where") || lowerMessage.startsWith("who") ||
            lowerMessage.startsWith("why") || lowerMessage.startsWith("how") ||
            lowerMessage.startsWith("can you") || lowerMessage.startsWith("could you") ||
            lowerMessage.startsWith("would you") || lowerMessage.startsWith("do you") ||
            lowerMessage.startsWith("did you") || lowerMessage.startsWith("are you") ||
            lowerMessage.startsWith("is it") -> MessageType.QUESTION

            // Greetings
            lowerMessage.startsWith("hi") || lowerMessage.startsWith("hello") ||
            lowerMessage.startsWith("hey") || lowerMessage.startsWith("good morning") ||
            lowerMessage.startsWith("good afternoon") || lowerMessage.startsWith("good evening") -> MessageType.GREETING

            // Gratitude, before requests, so thanks for help is not taken as a request
            lowerMessage.contains("thank") || lowerMessage.contains("thanks") ||
            lowerMessage.contains("appreciate") -> MessageType.GRATITUDE

            // Requests
            lowerMessage.contains("please") || lowerMessage.contains("could you") ||
            lowerMessage.contains("would you") || lowerMessage.startsWith("can you") ||
            lowerMessage.contains("need") || lowerMessage.contains("help") -> MessageType.REQUEST

            // Confirmation
            lowerMessage in listOf("ok", "okay", "yes", "sure", "alright", "got it") -> MessageType.CONFIRMATION

            else -> MessageType.STATEMENT
        }

        // Positive words are checked before negative ones, so "great, but there is a problem"
        // comes out POSITIVE. "Sorry!" comes out NEGATIVE, because the exclamation branch is only
        // reached when no listed word matched.
        val sentiment = when {
            lowerMessage.contains("great") || lowerMessage.contains("awesome") ||
            lowerMessage.contains("excellent") || lowerMessage.contains("wonderful") ||
            lowerMessage.contains("love") || lowerMessage.contains("happy") ||
            lowerMessage.contains("excited") -> Sentiment.POSITIVE

            lowerMessage.contains("sorry") || lowerMessage.contains("unfortunately") ||
            lowerMessage.contains("problem") || lowerMessage.contains("issue") ||
            lowerMessage.contains("difficult") || lowerMessage.contains("worried") ||
            lowerMessage.contains("concerned") -> Sentiment.NEGATIVE

            // An exclamation mark alone counts as positive only without a negative word
            message.contains("!") -> Sentiment.POSITIVE

            else -> Sentiment.NEUTRAL
        }

        return MessageAnalysis(type, sentiment)
    }

    /**
     * Sentiment changes the chosen list only for GREETING and STATEMENT. QUESTION, REQUEST,
     * GRATITUDE and CONFIRMATION each have one list whatever the sentiment.
     */
    private fun generateReplies(message: String, analysis: MessageAnalysis, context: String?): List<String> {
        // The when has no else branch, so it must name every MessageType. Adding a new type will
        // not compile until it gets its own reply list here.
        return when (analysis.type) {
            MessageType.QUESTION -> listOf(
                "Let me check on that for you and get back to you shortly.",
                "That's a great question! I'll need to look into it.",
                "I'm not entirely sure, but I can find out and let you know."
            )

            // NEGATIVE and NEUTRAL greetings share the else list, so a new Sentiment value would
            // also fall into it without any change.
            MessageType.GREETING -> when (analysis.sentiment) {
                Sentiment.POSITIVE -> listOf(
                    "Hello! How can I help you today?",
                    "Hi there! Great to hear from you!",
                    "Hey! What can I do for you?"
                )
                else -> listOf(
                    "Hello! How are you doing?",
                    "Hi! What's going on?",
                    "Hey! How can I assist you?"
                )
            }

            MessageType.REQUEST -> listOf(
                "Sure, I'd be happy to help with that!",
                "Absolutely, let me take care of that for you.",
                "Of course! I'll get started on that right away."
            )

            MessageType.GRATITUDE -> listOf(
                "You're welcome! Happy to help!",
                "No problem at all!",
                "Glad I could assist!"
            )

            MessageType.CONFIRMATION -> listOf(
                "Great! Let me know if you need anything else.",
                "Perfect! I'm here if you have any questions.",
                "Sounds good! Feel free to reach out anytime."
            )

            // Unlike the greeting branch, this when names every Sentiment without an else, so
            // adding a Sentiment value requires a new list here.
            MessageType.STATEMENT -> when (analysis.sentiment) {
                Sentiment.POSITIVE -> listOf(
                    "That's wonderful to hear!",
                    "I'm so glad! Thanks for letting me know.",
                    "Great news! Keep me updated."
                )
                Sentiment.NEGATIVE -> listOf(
                    "I'm sorry to hear that. How can I help?",
                    "That's unfortunate. Is there anything I can do?",
                    "I understand. Let me know if you need support."
                )
                Sentiment.NEUTRAL -> listOf(
                    "Thanks for the update!",
                    "Got it, thanks for letting me know.",
                    "Understood. I'll keep that in mind."
                )
            }
        }
    }
}
