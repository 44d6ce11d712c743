/*
 * Builds an extractive summary of free text. execute checks the text and style, splits the text
 * into sentences and scores each one with scoreSentence, which adds weights for position, word
 * count, repeated keywords from extractKeywords, digits and a fixed list of cue words. It keeps
 * the highest-scoring sentences, puts them back in text order and joins them or formats them as
 * bullets. The ToolResult carries both a headed display string and a data map with the summary,
 * style and character lengths.
 */
package com.tordabex.oni.tools.impl

import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult

import javax.inject.Inject

/**
 * Text summarization tool using extractive summarization techniques:
 * - Scores sentences based on: position, length, and frequency of important terms
 * - Supports three summary styles: brief, detailed, bullets
 */
class SummarizeTool @Inject constructor() : Tool {

    override val name = "summarize"
    override val description = "Summarize text using extractive summarization with different styles (brief, detailed, bullets)"
    override val parameterSchema = mapOf(
        "text" to ParameterInfo("The text to summarize", required = true),
        "style" to ParameterInfo("Summary style: 'brief' (2 sentences), 'detailed' (5 sentences), or 'bullets' (4 bullet points)", required = false)
    )

    override fun requiresConfirmation(params: Map<String, String>): Boolean = false

    override suspend fun execute(params: Map<String, String>): ToolResult {
        val text = params["text"]
        // A missing style becomes "brief", and lowercasing and trimming let input such as "
        // Bullets " pass the check below.
        val style = params["style"]?.lowercase()?.trim() ?: "brief"

        if (text.isNullOrBlank()) {
            return ToolResult(false, "Error: Text to summarize is required")
        }

        if (style !in listOf("brief", "detailed", "bullets")) {
            return ToolResult(false, "Error: Invalid style '$style'. Use 'brief', 'detailed', or 'bullets'")
        }

        // Split text into sentences
        val sentences = splitIntoSentences(text)
        // The splitter drops fragments of 10 characters or fewer, so text made only of short
        // sentences reaches this error.
        if (sentences.isEmpty()) {
            return ToolResult(false, "Error: No sentences found in the provided text")
        }

        // If text is very short, return it as-is
        if (sentences.size <= 2) {
            // The original text comes back unchanged, including any short fragments the splitter
            // dropped.
            return ToolResult(true, "Summary:\n\n$text")
        }

        // Score and rank sentences for extractive summarization
        val scoredSentences = sentences.mapIndexed { index, sentence ->
            ScoredSentence(sentence, scoreSentence(sentence, index, sentences.size, text))
        }.sortedByDescending { it.score }

        // Select sentences based on style
        val topSentencesCount = when (style) {
            "brief" -> 2
            "detailed" -> minOf(5, sentences.size)
            "bullets" -> minOf(4, sentences.size)
            else -> 2
        }

        // Take top sentences but preserve their original order
        val topSentences = scoredSentences
            .take(topSentencesCount)
            .sortedBy { sentences.indexOf(it.text) }

        // Format output based on style
        val summary = if (style == "bullets") {
            // Sentences reach here in their original order because they were re-sorted by indexOf,
            // which gives the first occurrence, so identical sentences share a position.
            formatAsBullets(topSentences.map { it.text })
        } else {
            topSentences.joinToString(" ") { it.text }
        }

        val result = buildString {
            appendLine("Summary (${style.capitalize()} style):")
            appendLine()
            append(summary)
            appendLine()
        }

        // Both lengths count characters; the summary length excludes the heading.
        return ToolResult(
            true,
            result,
            mapOf(
                "summary" to summary,
                "style" to style,
                "originalLength" to text.length,
                "summaryLength" to summary.length
            )
        )
    }

    /**
     * Keeps each sentence with its score, so the list can be sorted by score and then restored to
     * text order by the sentence text.
     */
    private data class ScoredSentence(val text: String, val score: Double)

    private fun splitIntoSentences(text: String): List<String> {
        /**
         * Splits at a run of . ! or ? followed by whitespace, removing that punctuation: "Prices
         * rose sharply. Demand fell too!" gives "Prices rose sharply" and "Demand fell too!", and
         * the last keeps its mark.
         */
        return text.split(Regex("[.!?]+\\s+"))
            .map { it.trim() }
            .filter { it.isNotBlank() && it.length > 10 }
    }

    private fun scoreSentence(
        sentence: String,
        position: Int,
        totalSentences: Int,
        fullText: String
    ): Double {
        var score = 0.0

        // Position weight: first and last sentences are often important
        when {
            // Only the first matching branch applies, so in a three-sentence text index 0 gets
            // 3.0, index 2 gets 2.0 and index 1 gets 1.5.
            position == 0 -> score += 3.0
            position == totalSentences - 1 -> score += 2.0
            position == 1 -> score += 1.5
        }

        // Length weight: prefer medium-length sentences (10-30 words)
        val wordCount = sentence.split(Regex("\\s+")).size
        // Sentences under 5 or over 40 words gain nothing for length.
        when {
            wordCount in 10..30 -> score += 2.0
            wordCount in 5..9 || wordCount in 31..40 -> score += 1.0
        }

        // Frequency weight: sentences with important words
        val keywords = extractKeywords(fullText)
        val sentenceWords = sentence.lowercase().split(Regex("\\s+"))
        // Tokens here are split only on whitespace, so "growth," will not match the keyword
        // "growth". Each repeated occurrence counts again, so two matches add 3.0.
        val keywordMatches = sentenceWords.count { it in keywords }
        score += keywordMatches * 1.5

        // Numbers and data are often important
        if (sentence.contains(Regex("\\d+"))) {
            score += 1.0
        }

        // Sentences with certain keywords are more likely to be in summaries
        val importantWords = listOf(
            "important", "significant", "key", "critical", "essential", "main",
            "primary", "major", "fundamental", "crucial", "result", "conclusion",
            "summary", "therefore", "thus"
        )
        // Matching is by substring, so "keyboard" counts for "key". The bonus is 2.0 once, however
        // many cue words appear.
        if (importantWords.any { sentence.contains(it, ignoreCase = true) }) {
            score += 2.0
        }

        return score
    }

    /**
     * Lowercases the whole text, splits it on anything other than a-z or 0-9, drops stop words and
     * words of 3 characters or fewer, and returns the words that occur at least twice.
     */
    private fun extractKeywords(text: String): Set<String> {
        val stopWords = setOf(
            "a", "an", "the", "is", "are", "was", "were", "be", "been", "being",
            "have", "has", "had", "do", "does", "did", "will", "would", "should",
            "could", "can", "may", "might", "must", "shall", "of", "in", "on",
            "at", "to", "for", "with", "by", "from", "as", "and", "or", "but",
            "not", "it", "this", "that", "these", "those", "i", "you", "he", "she",
            "we", "they", "what", "which", "who", "when", "where", "why", "how"
        )

        val words = text.lowercase()
            .split(Regex("[^a-z0-9]+"))
            .filter { it.length > 3 && it !in stopWords }

        // Return words that occur more than once
        return words.groupingBy { it }
            .eachCount()
            .filter { it.value > 1 }
            .keys
            .toSet()
    }

    private fun formatAsBullets(sentences: List<String>): String {
        return sentences.joinToString("\n") { "• $it" }
    }

    /**
     * Turns the style into a heading word, for example "brief" into "Brief".
     */
    private fun String.capitalize(): String {
        return replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    }
}
