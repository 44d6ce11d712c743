package com.tordabex.oni.tools.impl

import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import javax.inject.Inject

/**
 * RewriteTool - Rewrite text with different tones
 *
 * Provides tone rewriting:
 * - Formal
 * - Casual
 * - Enthusiastic
 * - Empathetic
 * - Concise
 * - Elaborate
 */
class RewriteTool @Inject constructor() : Tool {

    override val name: String = "rewrite"

    override val description: String =
        "Rewrite text with different tones: formal, casual, enthusiastic, empathetic, concise, or elaborate"

    override val parameterSchema: Map<String, ParameterInfo> = mapOf(
        "text" to ParameterInfo(
            description = "The text to rewrite",
            required = true
        ),
        "tone" to ParameterInfo(
            description = "Target tone: 'formal', 'casual', 'enthusiastic', 'empathetic', 'concise', or 'elaborate'",
            required = true
        )
    )

    override fun requiresConfirmation(params: Map<String, String>): Boolean = false // Safe text transformation

    override suspend fun execute(params: Map<String, String>): ToolResult {
        val text = params["text"]
        // Lowercased and trimmed so " Formal " matches; text itself is passed on untrimmed.
        val tone = params["tone"]?.lowercase()?.trim()

        if (text.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Error: Text to rewrite is required"
            )
        }

        if (tone.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Error: Tone is required"
            )
        }

        // An unknown tone returns from execute directly, so no metadata is built for it.
        val rewritten = when (tone) {
            "formal" -> rewriteFormal(text)
            "casual" -> rewriteCasual(text)
            "enthusiastic" -> rewriteEnthusiastic(text)
            "empathetic" -> rewriteEmpathetic(text)
            "concise" -> rewriteConcise(text)
            "elaborate" -> rewriteElaborate(text)
            else -> return ToolResult(
                success = false,
                output = "Error: Invalid tone '$tone'. Use 'formal', 'casual', 'enthusiastic', 'empathetic', 'concise', or 'elaborate'"
            )
        }

        val output = buildString {
            // tone is already lowercase here, so this gives e.g. "Formal". The private extension
            // below takes precedence over the library capitalize.
            appendLine("Rewritten text (${tone.capitalize()} tone):")
            appendLine()
            appendLine(rewritten)
        }

        return ToolResult(
            success = true,
            output = output,
            data = mapOf(
                "rewrittenText" to rewritten,
                "tone" to tone,
                "originalLength" to text.length,
                "rewrittenLength" to rewritten.length
            )
        )
    }

    /**
     * Rewrite to formal tone
     */
    private fun rewriteFormal(text: String): String {
        // Contractions are plain substring matches ignoring case, and replacements are inserted in
        // the lowercase form shown. "Don't go" becomes "do not go". Only the verb swaps use word
        // boundaries.
        return text
            .replace("don't", "do not", ignoreCase = true)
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
            .replace(Regex("\\bget\\b", RegexOption.IGNORE_CASE), "obtain")
            .replace(Regex("\\bshow\\b", RegexOption.IGNORE_CASE), "demonstrate")
            .replace(Regex("\\btell\\b", RegexOption.IGNORE_CASE), "inform")
            .replace(Regex("\\bask\\b", RegexOption.IGNORE_CASE), "inquire")
            .replace(Regex("\\bhelp\\b", RegexOption.IGNORE_CASE), "assist")
            .replace(Regex("\\bneed\\b", RegexOption.IGNORE_CASE), "require")
            .replace(Regex("\\bwant\\b", RegexOption.IGNORE_CASE), "desire")
            .replace(Regex("\\btry\\b", RegexOption.IGNORE_CASE), "attempt")
            .let { if (!it.startsWith("Please") && !it.startsWith("Kindly")) "Please note: $it" else it }
    }

    /**
     * Rewrite to casual tone
     */
    private fun rewriteCasual(text: String): String {
        // "Please note: " is the prefix that rewriteFormal adds, so a formal result passed back
        // through here loses it.
        return text
            .replace(Regex("\\bdo not\\b", RegexOption.IGNORE_CASE), "don't")
            .replace(Regex("\\bcannot\\b", RegexOption.IGNORE_CASE), "can't")
            .replace(Regex("\\bwill not\\b", RegexOption.IGNORE_CASE), "won't")
            .replace(Regex("\\bis not\\b", RegexOption.IGNORE_CASE), "isn't")
            .replace(Regex("\\bare not\\b", RegexOption.IGNORE_CASE), "aren't")
            .replace(Regex("\\bI am\\b", RegexOption.IGNORE_CASE), "I'm")
            .replace(Regex("\\byou are\\b", RegexOption.IGNORE_CASE), "you're")
            .replace(Regex("\\bwe are\\b", RegexOption.IGNORE_CASE), "we're")
            .replace(Regex("\\bobtain\\b", RegexOption.IGNORE_CASE), "get")
            .replace(Regex("\\bdemonstrate\\b", RegexOption.IGNORE_CASE), "show")
            .replace(Regex("\\binform\\b", RegexOption.IGNORE_CASE), "tell")
            .replace(Regex("\\binquire\\b", RegexOption.IGNORE_CASE), "ask")
            .replace(Regex("\\bassist\\b", RegexOption.IGNORE_CASE), "help")
            .replace(Regex("\\brequire\\b", RegexOption.IGNORE_CASE), "need")
            .replace(Regex("\\battempt\\b", RegexOption.IGNORE_CASE), "try")
            .replace("Please note: ", "", ignoreCase = true)
            .replace("Kindly ", "", ignoreCase = true)
            .replace("Dear Sir/Madam,", "Hey,", ignoreCase = true)
    }

    /**
     * Rewrite to enthusiastic tone
     */
    private fun rewriteEnthusiastic(text: String): String {
        // Swap in more positive words
        val enthusiastic = text
            .replace(Regex("\\bgood\\b", RegexOption.IGNORE_CASE), "great")
            .replace(Regex("\\bnice\\b", RegexOption.IGNORE_CASE), "amazing")
            .replace(Regex("\\bhappy\\b", RegexOption.IGNORE_CASE), "thrilled")
            .replace(Regex("\\bglad\\b", RegexOption.IGNORE_CASE), "excited")

        // Add exclamation marks to statements (naive approach)
        val enthusiasticSentences = enthusiastic.split(". ")
        // split(". ") consumes each separator. Non-last sentences that get "!" end up with "!" in
        // its place: "It is good. Try it" becomes "It is great! Try it".
        val result = enthusiasticSentences.mapIndexed { index, sentence ->
            if (index < enthusiasticSentences.size - 1) {
                // Even-indexed sentences always get "!", whatever their words.
                if (sentence.contains("great", ignoreCase = true) ||
                    sentence.contains("amazing", ignoreCase = true) ||
                    sentence.contains("exciting", ignoreCase = true) ||
                    sentence.contains("wonderful", ignoreCase = true) ||
                    index % 2 == 0
                ) {
                    "$sentence!"
                } else {
                    sentence
                }
            } else {
                // The last piece keeps whatever ending punctuation it already had.
                sentence
            }
        }.joinToString(" ")

        // Checked after the word swaps, so any input containing "good" or "nice" never gets the
        // prefix.
        return if (!result.contains("amazing", ignoreCase = true) &&
            !result.contains("great", ignoreCase = true) &&
            !result.contains("fantastic", ignoreCase = true)) {
            "This is great! $result"
        } else {
            result
        }
    }

    /**
     * Rewrite to empathetic tone
     */
    private fun rewriteEmpathetic(text: String): String {
        var result = text

        // Add supportive phrases if not present
        val hasEmpathy = listOf("I understand", "I appreciate", "I recognize", "I hear you")
            .any { result.contains(it, ignoreCase = true) }

        if (!hasEmpathy) {
            result = "I understand. $result"
        }

        // Replace commands with suggestions
        result = result
            .replace(Regex("\\bmust\\b", RegexOption.IGNORE_CASE), "should")
            .replace(Regex("\\bhave to\\b", RegexOption.IGNORE_CASE), "could")
            .replace(Regex("\\bneed to\\b", RegexOption.IGNORE_CASE), "might want to")

        // Add gentle qualifiers
        result = result
            .replace(". This", ". I can see this", ignoreCase = true)
            .replace(". That", ". I understand that", ignoreCase = true)

        return result
    }

    /**
     * Rewrite to concise tone
     */
    private fun rewriteConcise(text: String): String {
        var result = text

        // Shorten phrases first, so the filler pass below does not delete them without their
        // shorter form
        result = result
            .replace("in order to", "to", ignoreCase = true)
            .replace("due to the fact that", "because", ignoreCase = true)
            .replace("at this point in time", "now", ignoreCase = true)
            .replace("for the purpose of", "to", ignoreCase = true)
            .replace("in the event that", "if", ignoreCase = true)
            .replace("on the basis of", "based on", ignoreCase = true)
            .replace("it is important to note that", "", ignoreCase = true)

        // Remove filler words
        val fillerWords = listOf(
            "actually", "basically", "essentially", "literally",
            "really", "very", "quite", "rather", "somewhat",
            "just", "simply", "in order to", "due to the fact that",
            "at this point in time", "for the purpose of",
            "in the event that", "on the basis of"
        )

        for (filler in fillerWords) {
            // Fillers are interpolated into the pattern unescaped, which works because every entry
            // is plain words and spaces. Adding an entry with regex metacharacters would change
            // its meaning.
            result = result.replace(Regex("\\b$filler\\b", RegexOption.IGNORE_CASE), "")
        }

        // Remove extra spaces
        result = result.replace(Regex("\\s+"), " ").trim()

        return result
    }

    /**
     * Rewrite to elaborate tone
     */
    private fun rewriteElaborate(text: String): String {
        var result = text

        // Expand abbreviations
        result = result
            .replace(Regex("\\be\\.g\\."), "for example")
            .replace(Regex("\\bi\\.e\\."), "that is")
            .replace(Regex("\\betc\\."), "and so forth")

        // Add connecting phrases
        result = result
            .replace(". ", ". Furthermore, ")
            .replace("Furthermore, Furthermore,", "Furthermore,")
            .replace(". Furthermore, ", ". It is worth noting that ")
            .replaceFirst(". It is worth noting that ", ". ")

        // Add qualifiers
        result = result
            .replace(Regex("\\bgood\\b", RegexOption.IGNORE_CASE), "highly beneficial")
            .replace(Regex("\\bbad\\b", RegexOption.IGNORE_CASE), "considerably problematic")
            .replace(Regex("\\bfast\\b", RegexOption.IGNORE_CASE), "remarkably quick")
            .replace(Regex("\\bslow\\b", RegexOption.IGNORE_CASE), "notably gradual")

        // Insert "Specifically," after the first sentence when there are several
        if (!result.contains("specifically") && !result.contains("particularly")) {
            val sentences = result.split(". ")
            if (sentences.size > 1) {
                // Continuing the example, "A. B. It is worth noting that C" becomes "A.
                // Specifically, B. It is worth noting that C".
                result = sentences.first() + ". Specifically, " +
                         sentences.drop(1).joinToString(". ")
            }
        }

        return result
    }

    /**
     * Helper for capitalization
     */
    private fun String.capitalize(): String {
        // An empty string is returned unchanged. Otherwise only the first char is title-cased, and
        // only if it is lowercase.
        return if (this.isNotEmpty()) {
            (if (this[0].isLowerCase()) this[0].titlecase() else this[0].toString()) + this.substring(1)
        } else {
            this
        }
    }
}
