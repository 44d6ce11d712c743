package com.tordabex.oni.tools

/**
 * Outcome of a tool run: output is the text shown to the user, data the values kept on the action.
 */
data class ToolResult(
    val success: Boolean,
    val output: String,
    val data: Map<String, Any?> = emptyMap()
)
