/*
 * Turns free text into a drafted message by rewriting it in one of four tones, each of which adds
 * its own greeting and closing unless the text already opens with a matching salutation. execute
 * checks that content is present, normalizes the tone, and picks a helper through a when; an
 * unknown tone fails before any rewrite. The drafted text is then wrapped in a header for display
 * and also returned alone in the data map. The helpers only transform strings, and nothing is kept
 * between calls.
 */
package com.tordabex.oni.tools.impl

import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import javax.inject.Inject

/**
 * Message drafting tool that assists with composing messages with specific tones.
 * No confirmation required - this is a drafting assistant.
 */
class MessageDraftTool @Inject constructor() : Tool {
    
    override val name = "draft_message"
    override val description = "Draft a message with specific tone adjustments (formal, casual, friendly, professional)"
    /**
     * Only "content" is required. A tone, when given, must match one of the four names after
     * lowercasing and trimming.
     */
    override val parameterSchema = mapOf(
        "content" to ParameterInfo(
            description = "The message content to draft",
            required = true
        ),
        "recipient" to ParameterInfo(
            description = "The intended recipient (optional, for context)",
            required = false
        ),
        "tone" to ParameterInfo(
            description = "The tone to apply: 'formal', 'casual', 'friendly', or 'professional'",
            required = false
        )
    )
    
    // Message drafting usually doesn't need confirmation
    override fun requiresConfirmation(params: Map<String, String>): Boolean {
        // Assistance tools like drafting don't require confirmation
        return false
    }
    
    override suspend fun execute(params: Map<String, String>): ToolResult {
        val content = params["content"]
        val recipient = params["recipient"]
        // Lowercasing and trimming let " Formal " match "formal". A tone of only spaces becomes ""
        // rather than null, so it reaches the else branch and is rejected.
        val tone = params["tone"]?.lowercase()?.trim()
        
        // Validate content
        if (content.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Error: Message content is required"
            )
        }
        
        // Apply tone adjustments
        val draftedMessage = when (tone) {
            "formal" -> applyFormalTone(content, recipient)
            "casual" -> applyCasualTone(content, recipient)
            "friendly" -> applyFriendlyTone(content, recipient)
            "professional" -> applyProfessionalTone(content, recipient)
            // With no tone the content passes through unchanged, with no greeting or closing.
            null -> content
            else -> return ToolResult(
                success = false,
                output = "Error: Invalid tone '$tone'. Use 'formal', 'casual', 'friendly', or 'professional'"
            )
        }
        
        // Prepare result message
        val resultMessage = buildString {
            if (tone != null) {
                // Uses the private capitalize extension below, so "formal" is shown as "Formal".
                appendLine("Drafted message (${tone.capitalize()} tone):")
            } else {
                appendLine("Drafted message:")
            }
            appendLine()
            appendLine(draftedMessage)
        }
        
        // The data map holds the draft without the header line, and records "neutral" for a
        // missing tone and "" for a missing recipient.
        return ToolResult(
            success = true,
            output = resultMessage,
            data = mapOf(
                "draftedMessage" to draftedMessage,
                "tone" to (tone ?: "neutral"),
                "recipient" to (recipient ?: "")
            )
        )
    }
    
    /**
     * Apply formal tone - more structured, polite language
     */
    private fun applyFormalTone(content: String, recipient: String?): String {
        // Contractions are replaced as plain substrings, case-insensitively and without word
        // boundaries, and the replacement keeps its own case. For example, "Don't go" becomes "do
        // not go".
        var adjusted = content
        
        // Expand contractions
        adjusted = adjusted.replace("don't", "do not", ignoreCase = true)
            .replace("can't", "cannot", ignoreCase = true)
            .replace("won't", "will not", ignoreCase = true)
            .replace("isn't", "is not", ignoreCase = true)
            .replace("aren't", "are not", ignoreCase = true)
            .replace("wasn't", "was not", ignoreCase = true)
            .replace("weren't", "were not", ignoreCase = true)
            .replace("haven't", "have not", ignoreCase = true)
            .replace("hasn't", "has not", ignoreCase = true)
            .replace("hadn't", "had not", ignoreCase = true)
            .replace("shouldn't", "should not", ignoreCase = true)
            .replace("wouldn't", "would not", ignoreCase = true)
            .replace("couldn't", "could not", ignoreCase = true)
            .replace("I'm", "I am", ignoreCase = true)
            .replace("you're", "you are", ignoreCase = true)
            .replace("we're", "we are", ignoreCase = true)
            .replace("they're", "they are", ignoreCase = true)
            .replace("I've", "I have", ignoreCase = true)
            .replace("I'll", "I will", ignoreCase = true)
        
        // Add formal greeting and closing
        val greeting = if (recipient != null) "Dear $recipient,\n\n" else "Dear Sir/Madam,\n\n"
        // The closing is appended after a blank line, with no trailing punctuation.
        val closing = "\n\nSincerely"
        
        // Only a leading "Dear" (any case) suppresses wrapping, and then neither the greeting nor
        // the closing is added.
        if (!adjusted.startsWith("Dear", ignoreCase = true)) {
            adjusted = greeting + adjusted + closing
        }
        
        return adjusted
    }
    
    /**
     * Apply casual tone - relaxed, informal language
     */
    private fun applyCasualTone(content: String, recipient: String?): String {
        var adjusted = content
        
        // Use contractions, whole words only, so "we are not" becomes "we aren't", not a double
        // contraction
        adjusted = adjusted.replace(Regex("\\bdo not\\b", RegexOption.IGNORE_CASE), "don't")
            .replace(Regex("\\bcannot\\b", RegexOption.IGNORE_CASE), "can't")
            .replace(Regex("\\bwill not\\b", RegexOption.IGNORE_CASE), "won't")
            .replace(Regex("\\bis not\\b", RegexOption.IGNORE_CASE), "isn't")
            .replace(Regex("\\bare not\\b", RegexOption.IGNORE_CASE), "aren't")
            .replace(Regex("\\bI am\\b", RegexOption.IGNORE_CASE), "I'm")
            .replace(Regex("\\byou are\\b", RegexOption.IGNORE_CASE), "you're")
            .replace(Regex("\\bwe are\\b", RegexOption.IGNORE_CASE), "we're")
        
        // Add casual greeting and closing
        val greeting = if (recipient != null) "Hey $recipient,\n\n" else "Hey,\n\n"
        val closing = "\n\nThanks!"
        
        // This is a case-insensitive prefix test. Text that already begins with "Hey" or "Hi"
        // keeps its own opening, and no closing is added.
        if (!adjusted.startsWith("Hey", ignoreCase = true) && !adjusted.startsWith("Hi", ignoreCase = true)) {
            adjusted = greeting + adjusted + closing
        }
        
        return adjusted
    }
    
    /**
     * Apply friendly tone - warm, approachable
     */
    private fun applyFriendlyTone(content: String, recipient: String?): String {
        // Text ending in neither "!" nor "." gets "!" appended, so a trailing "?" becomes "?!".
        var adjusted = content
        
        // Add enthusiasm to punctuation
        if (!adjusted.endsWith("!") && !adjusted.endsWith(".")) {
            adjusted += "!"
        }
        
        // Turn periods into exclamation marks in sentences with enthusiastic words
        val sentences = adjusted.split(". ")
        // The pieces come from splitting on ". ", so the separating periods are not part of any
        // piece and are restored by the join. Only periods left inside a piece change. Example:
        // "See you. This is great." splits into "See you" and "This is great.", and only the
        // second piece changes, giving "See you. This is great!".
        if (sentences.size > 1) {
            adjusted = sentences.joinToString(". ") { sentence ->
                when {
                    // The checks run in order and the first match wins. Every match has the same
                    // effect: every "." in that piece becomes "!".
                    sentence.contains("great", ignoreCase = true) -> sentence.replace(".", "!")
                    sentence.contains("amazing", ignoreCase = true) -> sentence.replace(".", "!")
                    sentence.contains("wonderful", ignoreCase = true) -> sentence.replace(".", "!")
                    sentence.contains("excited", ignoreCase = true) -> sentence.replace(".", "!")
                    else -> sentence
                }
            }
        }
        
        // Add warm greeting and closing
        val greeting = if (recipient != null) "Hi $recipient!\n\n" else "Hi there!\n\n"
        val closing = "\n\nLooking forward to hearing from you!"
        
        // This uses the same prefix rule as the casual tone, so a message already starting with
        // "Hi" or "Hey" is left unwrapped.
        if (!adjusted.startsWith("Hi", ignoreCase = true) && !adjusted.startsWith("Hey", ignoreCase = true)) {
            adjusted = greeting + adjusted + closing
        }
        
        return adjusted
    }
    
    /**
     * Apply professional tone - business-appropriate, polished
     */
    private fun applyProfessionalTone(content: String, recipient: String?): String {
        // Replacements scan left to right without overlap, "!!" first, so "!!!" becomes ".!" and
        // "...." becomes "..". Each piece between ". " separators is then trimmed and capitalized,
        // so "ok.  thanks" becomes "Ok. Thanks".
        var adjusted = content
        
        // Collapse doubled exclamation marks and ellipses into periods
        adjusted = adjusted.replace("!!", ".")
            .replace("...", ".")
        
        // Capitalize sentences properly
        adjusted = adjusted.split(". ").joinToString(". ") { sentence ->
            sentence.trim().capitalize()
        }
        
        // Add professional greeting and closing
        val greeting = if (recipient != null) "Hello $recipient,\n\n" else "Hello,\n\n"
        val closing = "\n\nBest regards"
        
        // A leading "Hello" or "Dear" counts as an existing salutation, and then no greeting or
        // closing is added.
        if (!adjusted.startsWith("Hello", ignoreCase = true) && !adjusted.startsWith("Dear", ignoreCase = true)) {
            adjusted = greeting + adjusted + closing
        }
        
        return adjusted
    }
    
    /**
     * Extension to capitalize first letter
     */
    private fun String.capitalize(): String {
        // Only a lowercase first character is title-cased. An empty string is returned as it is.
        return this.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    }
}
