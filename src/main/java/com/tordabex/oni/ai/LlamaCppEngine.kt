/*
 * Runs local text generation through the llama-android native library, keeping one native context
 * as a Long handle where 0 means none. loadModel must succeed before generate. Both run on
 * Dispatchers.IO and, like unloadModel, hold the instance lock while they touch the handle, so a
 * context is not freed during use. Every failure reaches callers as a RuntimeException, and a
 * failed load clears the handle and ModelInfo. ModelInfo is built from the model file's name and
 * size.
 */
package com.tordabex.oni.ai

import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class LlamaCppEngine @Inject constructor() : InferenceEngine {

    /**
     * A value of 0 means no context. isLoaded reads it without taking the lock.
     */
    private var contextPtr: Long = 0
    private var currentModelInfo: ModelInfo? = null
    /**
     * Checked before every native call. loadModel and generate refuse to run while it is false.
     */
    private var nativeLibLoaded = false

    companion object {
        /**
         * Runs once when the class loads. A load failure is only printed, not rethrown, so the
         * class still initializes.
         */
        init {
            try {
                System.loadLibrary("llama-android")
                println("LlamaCppEngine: Native library loaded successfully")
            } catch (e: UnsatisfiedLinkError) {
                println("LlamaCppEngine: Native library not found - ${e.message}")
            } catch (e: Exception) {
                println("LlamaCppEngine: Error loading native library - ${e.message}")
            }
        }
    }

    init {
        try {
            nativeLibLoaded = true
        } catch (e: UnsatisfiedLinkError) {
            nativeLibLoaded = false
            println("LlamaCppEngine: Native methods not accessible")
        }
    }

    /**
     * A result of 0 from nativeLoad is treated as a failed load.
     */
    private external fun nativeLoad(modelPath: String): Long
    private external fun nativeGenerate(contextPtr: Long, prompt: String, maxTokens: Int, temperature: Float): String
    private external fun nativeFree(contextPtr: Long)

    override suspend fun loadModel(modelPath: String) = withContext(Dispatchers.IO) {
        try {
            if (!nativeLibLoaded) throw UnsupportedOperationException("Native library is not loaded")

            val modelFile = File(modelPath)
            if (!modelFile.exists()) throw IllegalArgumentException("Model file does not exist: $modelPath")
            if (!modelFile.canRead()) throw IllegalArgumentException("Model file is not readable: $modelPath")
            // The previous context is freed before it is replaced, so its native memory is
            // released. The lock keeps a running generation from using a context being replaced.
            synchronized(this) {
                if (isLoaded()) unloadModel()

                contextPtr = nativeLoad(modelPath)
            }

            // This check runs after the lock is released. The catch below then resets the handle
            // and info before rethrowing.
            if (contextPtr == 0L) throw RuntimeException("Failed to load model from: $modelPath")

            val modelSize = modelFile.length()
            val modelName = modelFile.nameWithoutExtension
            val quantization = extractQuantizationType(modelFile.name)

            currentModelInfo = ModelInfo(name = modelName, sizeBytes = modelSize, quantization = quantization)
            println("LlamaCppEngine: Model loaded successfully - $modelName (${modelSize / 1024 / 1024} MB)")
        } catch (e: UnsatisfiedLinkError) {
            contextPtr = 0
            currentModelInfo = null
            throw RuntimeException("Failed to load native model: ${e.message}", e)
        } catch (e: Exception) {
            contextPtr = 0
            currentModelInfo = null
            throw RuntimeException("Failed to load model: ${e.message}", e)
        }
    }

    /**
     * isLoaded is checked twice: once before work starts, to fail fast, and again under the lock,
     * because an unload can run in between.
     */
    override suspend fun generate(prompt: String, maxTokens: Int, temperature: Float): String = withContext(Dispatchers.IO) {
        try {
            if (!isLoaded()) throw IllegalStateException("Model is not loaded. Call loadModel() first.")
            if (!nativeLibLoaded) throw UnsupportedOperationException("Native library is not loaded")

            val sanitizedPrompt = prompt.trim()
            if (sanitizedPrompt.isEmpty()) throw IllegalArgumentException("Prompt cannot be empty")

            // Examples: maxTokens 5000 becomes 2048 and 0 becomes 1; temperature -1 becomes 0.0
            // and 3.5 becomes 2.0.
            val clampedMaxTokens = maxTokens.coerceIn(1, 2048)
            val clampedTemperature = temperature.coerceIn(0.0f, 2.0f)

            // The context is read and used under the lock that unloadModel and loadModel take, so
            // it is not freed while generating.
            val result = synchronized(this) {
                if (!isLoaded()) throw IllegalStateException("Model is not loaded. Call loadModel() first.")
                nativeGenerate(contextPtr, sanitizedPrompt, clampedMaxTokens, clampedTemperature)
            }

            // Only truly empty output is rejected. Whitespace-only output such as "  " passes this
            // check and is returned as "" after trimming.
            if (result.isEmpty()) throw RuntimeException("Model generated empty response")
            result.trim()
        } catch (e: UnsatisfiedLinkError) {
            throw RuntimeException("Native method call failed: ${e.message}", e)
        } catch (e: Exception) {
            // The validation exceptions above are also caught here, so callers always see a
            // RuntimeException with the original exception as its cause.
            throw RuntimeException("Generation failed: ${e.message}", e)
        }
    }

    override fun isLoaded(): Boolean = contextPtr != 0L && nativeLibLoaded

    /**
     * Uses the same monitor as synchronized(this). Because the lock is reentrant, loadModel can
     * call this from inside its locked block without deadlocking.
     */
    @Synchronized
    override fun unloadModel() {
        try {
            if (contextPtr != 0L && nativeLibLoaded) {
                nativeFree(contextPtr)
                println("LlamaCppEngine: Model unloaded successfully")
            }
        } catch (e: Exception) {
            println("LlamaCppEngine: Error unloading model - ${e.message}")
        } finally {
            // Runs even when nativeFree throws, so a handle is never used again after an attempt
            // to free it.
            contextPtr = 0
            currentModelInfo = null
        }
    }

    override fun getModelInfo(): ModelInfo? = currentModelInfo

    private fun extractQuantizationType(filename: String): String {
        // The first match wins and is upper-cased. Examples: "llama.Q4_K_M.gguf" gives Q4_K_M,
        // "m-q8_0.gguf" gives Q8_0, "m-f16.gguf" gives F16, and a name with no match gives
        // UNKNOWN.
        val quantRegex = Regex("Q\\d+_[KF](?:_[MSL])?|Q\\d+_\\d+|F16|F32", RegexOption.IGNORE_CASE)
        return quantRegex.find(filename)?.value?.uppercase() ?: "UNKNOWN"
    }
}
