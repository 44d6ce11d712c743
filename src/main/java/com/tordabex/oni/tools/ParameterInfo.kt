package com.tordabex.oni.tools

/**
 * Describes one parameter of a tool's schema.
 */
data class ParameterInfo(
    val description: String,
    val required: Boolean = false,
    val type: String = "string"
)
