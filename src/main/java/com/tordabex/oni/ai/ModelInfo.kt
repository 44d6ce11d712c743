/*
 * Holds the name, byte size and quantization label of a loaded model.
 */
package com.tordabex.oni.ai

data class ModelInfo(
    val name: String,
    val sizeBytes: Long,
    val quantization: String
)
