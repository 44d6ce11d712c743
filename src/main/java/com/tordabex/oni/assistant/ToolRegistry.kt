package com.tordabex.oni.assistant

import com.tordabex.oni.tools.Tool
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Registry for managing available tools
 */
@Singleton
class ToolRegistry @Inject constructor() {
    /**
     * Keys are the tools' own names and are compared case-sensitively, unlike the lowercase
     * matching in ResponseBuilder.
     */
    private val tools = mutableMapOf<String, Tool>()

    /**
     * Register a tool
     */
    fun register(tool: Tool) {
        // Registering a second tool with the same name replaces the first.
        tools[tool.name] = tool
    }

    /**
     * Get tool by name
     */
    fun getTool(name: String): Tool? {
        return tools[name]
    }

    /**
     * Get all registered tools
     */
    fun getAllTools(): List<Tool> {
        // The returned list is a copy, so later register or unregister calls do not change it.
        return tools.values.toList()
    }

    /**
     * Get tool descriptions, one line per tool
     */
    fun getToolDescriptions(): String {
        // Example line: "- open_app: Opens an app [package (required), label (optional)]". A tool
        // with an empty schema gets no brackets.
        return tools.values.joinToString("\n") { tool ->
            val params = tool.parameterSchema.entries.joinToString(", ") { (name, schema) ->
                "$name${if (schema.required) " (required)" else " (optional)"}"
            }
            "- ${tool.name}: ${tool.description}${if (params.isNotEmpty()) " [$params]" else ""}"
        }
    }

    /**
     * Get list of all tool names
     */
    fun getToolNames(): List<String> {
        return tools.keys.toList()
    }

    /**
     * Check if tool exists
     */
    fun hasTool(name: String): Boolean {
        return tools.containsKey(name)
    }

    /**
     * Remove a tool from registry
     */
    fun unregister(name: String) {
        tools.remove(name)
    }

    /**
     * Clear all tools
     */
    fun clear() {
        tools.clear()
    }

    /**
     * Get count of registered tools
     */
    fun getToolCount(): Int {
        return tools.size
    }
}
