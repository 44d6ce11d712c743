/*
 * Contract for loading a local model file, generating text from a prompt, unloading, and reporting
 * model details.
 */
package com.tordabex.oni.ai

import org.json.JSONException

interface InferenceEngine {
    suspend fun loadModel(modelPath: String)
    @Throws(JSONException::class)
    suspend fun generate(prompt: String, maxTokens: Int = 256, temperature: Float = 0.7f): String
    fun isLoaded(): Boolean
    fun unloadModel()
    fun getModelInfo(): ModelInfo?
}
