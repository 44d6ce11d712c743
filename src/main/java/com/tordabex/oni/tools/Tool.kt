package com.tordabex.oni.tools

/**
 * A capability the assistant can run on the device. parameterSchema lists the keys that
 * ToolExecutor checks before execute is called.
 */
interface Tool {
    val name: String
    val description: String
    val parameterSchema: Map<String, ParameterInfo>

    fun requiresConfirmation(params: Map<String, String>): Boolean

    suspend fun execute(params: Map<String, String>): ToolResult
}
