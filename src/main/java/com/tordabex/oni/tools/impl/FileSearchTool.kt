/*
 * Searches the device's MediaStore for files whose display names contain every word of a query, in
 * one media collection or all four, and reports a ranked list. execute validates the parameters,
 * then calls searchMediaType once per chosen collection. Each call builds a LIKE selection,
 * queries the content resolver, and hands the cursor to processCursor, which appends rows to one
 * shared list until it holds 40 entries. execute then sorts that pool, keeps 10, and returns them
 * both as readable text and as a structured map. A permission failure gets its own error message;
 * any other exception gets a generic one.
 */
package com.tordabex.oni.tools.impl

import android.app.Application
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.tordabex.oni.tools.ParameterInfo
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import javax.inject.Inject

/**
 * Tool for searching files on the device:
 * - Searches for files by name/query
 * - Returns file paths and metadata for matching files
 */
class FileSearchTool @Inject constructor(
    private val context: Application
) : Tool {

    private companion object {
        /**
         * Ten is the cap on returned files; processCursor gathers up to four times this (40)
         * before sorting, so the ranking chooses from a larger pool.
         */
        const val MAX_RESULTS = 10
    }

    override val name: String = "search_files"
    override val description: String = "Search for files on the device by name or type (documents, images, audio, video)"

    override val parameterSchema: Map<String, ParameterInfo> = mapOf(
        "query" to ParameterInfo(
            description = "The search term to match against file names",
            required = true
        ),
        "type" to ParameterInfo(
            description = "File type to search: 'documents', 'images', 'audio', 'video', or 'all'",
            required = false
        )
    )

    override fun requiresConfirmation(params: Map<String, String>): Boolean = false

    override suspend fun execute(params: Map<String, String>): ToolResult {
        val query = params["query"]
        // A missing type defaults to "all", and case and outer spaces are normalized, so " Images
        // " is accepted as "images".
        val typeParam = params["type"]?.lowercase()?.trim() ?: "all"

        // Validate query
        if (query.isNullOrBlank()) {
            return ToolResult(
                success = false,
                output = "Error: Search query is required"
            )
        }

        // Validate type
        val validTypes = listOf("documents", "images", "audio", "video", "all")
        if (typeParam !in validTypes) {
            return ToolResult(
                success = false,
                output = "Error: Invalid type '$typeParam'. Use 'documents', 'images', 'audio', 'video', or 'all'"
            )
        }

        val results = mutableListOf<FileResult>()

        // SecurityException is caught before Exception because the generic handler would otherwise
        // take it and hide the permission message.
        try {
            when (typeParam) {
                "images" -> searchMediaType(query, MediaType.IMAGES, results)
                "audio" -> searchMediaType(query, MediaType.AUDIO, results)
                "video" -> searchMediaType(query, MediaType.VIDEO, results)
                "documents" -> searchMediaType(query, MediaType.DOCUMENTS, results)
                "all" -> {
                    // All four searches fill the same list in this order; once it holds 40
                    // entries, the collections queried later add nothing.
                    searchMediaType(query, MediaType.IMAGES, results)
                    searchMediaType(query, MediaType.AUDIO, results)
                    searchMediaType(query, MediaType.VIDEO, results)
                    searchMediaType(query, MediaType.DOCUMENTS, results)
                }
            }
        } catch (e: SecurityException) {
            return ToolResult(
                success = false,
                output = "Error: Storage permission denied. Please grant storage access in settings."
            )
        } catch (e: Exception) {
            return ToolResult(
                success = false,
                output = "Error: Failed to search files. ${e.message}"
            )
        }

        // Sort by relevance (exact match first, then partial match, then by name)
        val sortedResults = results
            .sortedWith(compareBy(
                { !it.name.equals(query, ignoreCase = true) },
                { !it.name.contains(query, ignoreCase = true) },
                { it.name }
            ))
            .take(MAX_RESULTS)

        // The ranking above sorts false before true: for "beach", a file named exactly "beach"
        // ranks first, then names containing it, then the rest by case-sensitive name order. A
        // multi-word query such as "beach photo" rarely appears whole in "beach_photo.jpg", so
        // such matches usually fall back to name order.
        if (sortedResults.isEmpty()) {
            return ToolResult(
                success = true,
                output = "No files found matching '$query'"
            )
        }

        // The final trim drops the blank line appended after the last entry.
        val output = buildString {
            appendLine("Found ${sortedResults.size} file(s) matching '$query':")
            appendLine()
            sortedResults.forEachIndexed { index, file ->
                appendLine("${index + 1}. ${file.name}")
                appendLine("   Type: ${file.type}")
                appendLine("   Path: ${file.path}")
                if (file.size != null) {
                    appendLine("   Size: ${formatFileSize(file.size)}")
                }
                appendLine()
            }
        }.trim()

        // This carries the same entries as the text for callers that read fields rather than
        // prose; count equals the list length, at most 10.
        val data = mapOf(
            "count" to sortedResults.size,
            "files" to sortedResults.map { file ->
                mapOf(
                    "name" to file.name,
                    "path" to file.path,
                    "type" to file.type,
                    "size" to file.size
                )
            }
        )

        return ToolResult(
            success = true,
            output = output,
            data = data
        )
    }

    private fun searchMediaType(query: String, mediaType: MediaType, results: MutableList<FileResult>) {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE
        )

        // Search for files whose display name contains every word of the query, so "beach photo"
        // finds beach_photo.jpg
        val words = query.trim().split(Regex("\\s+"))
        // The files table also holds images, audio and video, so documents leave those out.
        val excludedTypes = if (mediaType == MediaType.DOCUMENTS) listOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        ) else emptyList()
        // For "beach photo" in DOCUMENTS this gives two DISPLAY_NAME LIKE ? clauses and three
        // MEDIA_TYPE != ? clauses. The arguments are "%beach%", "%photo%" and then the three type
        // codes, in the same order as the placeholders.
        val selection = words.joinToString(" AND ") { "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?" } +
            excludedTypes.joinToString("") { " AND ${MediaStore.Files.FileColumns.MEDIA_TYPE} != ?" }
        // The words are bound as arguments, not spliced into SQL. Any '%' or '_' they contain
        // still acts as a LIKE wildcard.
        val selectionArgs = (words.map { "%$it%" } + excludedTypes.map { it.toString() }).toTypedArray()

        // Rows come newest-modified first, so when the 40-entry cap cuts them off, the most
        // recently changed matches are kept. A null cursor adds nothing, and use closes the cursor
        // even if reading it throws.
        context.contentResolver.query(
            mediaType.uri,
            projection,
            selection,
            selectionArgs,
            "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
        )?.use { cursor ->
            processCursor(cursor, mediaType, results)
        }
    }

    private fun processCursor(cursor: Cursor, mediaType: MediaType, results: MutableList<FileResult>) {
        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
        val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
        val pathColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
        val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)

        // The limit applies to the shared list, not to this cursor, so it also counts rows added
        // by earlier collections.
        while (cursor.moveToNext() && results.size < MAX_RESULTS * 4) {
            val name = cursor.getString(nameColumn)
            val path = cursor.getString(pathColumn)
            val size = cursor.getLong(sizeColumn)

            results.add(FileResult(
                name = name,
                path = path,
                type = mediaType.displayName,
                size = size
            ))
        }
    }

    /**
     * Integer division truncates, so 1536 bytes shows as "1 KB" and 5,000,000 bytes as "4 MB".
     */
    private fun formatFileSize(bytes: Long): String {
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "${bytes / 1024} KB"
            bytes < 1024 * 1024 * 1024 -> "${bytes / (1024 * 1024)} MB"
            else -> "${bytes / (1024 * 1024 * 1024)} GB"
        }
    }

    private data class FileResult(
        val name: String,
        val path: String,
        val type: String,
        val size: Long?
    )

    /**
     * DOCUMENTS points at the general files collection, which also holds media; searchMediaType
     * adds the media-type exclusions only for this entry.
     */
    private enum class MediaType(val uri: Uri, val displayName: String) {
        IMAGES(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Image"),
        AUDIO(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Audio"),
        VIDEO(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Video"),
        DOCUMENTS(MediaStore.Files.getContentUri("external"), "Document")
    }
}
