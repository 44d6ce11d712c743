package com.tordabex.oni.assistant

import com.tordabex.oni.domain.model.AssistantIntent
import com.tordabex.oni.tools.Tool
import com.tordabex.oni.tools.ToolResult
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

/**
 * Executes tools based on parsed intents
 */
@Singleton
class ToolExecutor @Inject constructor(
    private val toolRegistry: ToolRegistry
) {
    /**
     * Execute a tool call
     */
    suspend fun execute(intent: AssistantIntent.ToolCall): ToolResult {
        // An exception from lookup, validation or the tool itself becomes a failed ToolResult
        // rather than propagating; cancellation of the caller still propagates.
        return try {
            // This return exits execute directly, skipping the rest of the try block.
            val tool = toolRegistry.getTool(intent.toolName)
                ?: return ToolResult(
                    success = false,
                    output = "Tool '${intent.toolName}' not found"
                )

            // Validate required parameters
            val missingParams = tool.parameterSchema
                .filter { it.value.required }
                .filterKeys { !intent.params.containsKey(it) }
                .keys

            // Only key presence is checked. Values, including empty ones, are passed to the tool
            // as given.
            if (missingParams.isNotEmpty()) {
                return ToolResult(
                    success = false,
                    output = "Missing required parameters: ${missingParams.joinToString(", ")}"
                )
            }

            // Execute the tool
            tool.execute(intent.params)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ToolResult(
                success = false,
                output = "Tool execution failed: ${e.message}"
            )
        }
    }

    /**
     * Execute a hybrid response (chat + tool)
     */
    suspend fun execute(intent: AssistantIntent.HybridResponse): Pair<String, ToolResult> {
        val toolCall = AssistantIntent.ToolCall(
            toolName = intent.toolName,
            params = intent.params
        )
        // This goes through the ToolCall overload, so the same lookup, validation and exception
        // handling apply.
        val result = execute(toolCall)
        return Pair(intent.query, result)
    }

    /**
     * Get tool by name
     */
    fun getTool(name: String): Tool? {
        return toolRegistry.getTool(name)
    }

    /**
     * Get all available tools
     */
    fun getAvailableTools(): List<Tool> {
        return toolRegistry.getAllTools()
    }

    /**
     * Check if tool exists
     */
    fun hasTool(toolName: String): Boolean {
        return toolRegistry.hasTool(toolName)
    }
}
