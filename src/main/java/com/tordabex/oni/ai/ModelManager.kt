package com.tordabex.oni.ai

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * ModelManager orchestrates model loading and provides the active inference engine.
 * 
 * RESPONSIBILITIES:
 * 1. Load an LLM model and remember its path for the next launch
 * 2. Provide getActiveEngine() for inference requests
 * 3. Expose model state as StateFlow
 * 4. Fallback to RuleBasedEngine if model fails
 */
@Singleton
class ModelManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val llamaCppEngine: LlamaCppEngine,
    private val ruleBasedEngine: RuleBasedEngine,
    @Named("active") private val activeEngine: InferenceEngine
    
) {
    
    private val _modelState = MutableStateFlow<ModelState>(ModelState.NotLoaded)
    val modelState: StateFlow<ModelState> = _modelState.asStateFlow()
    
    var currentModelPath: String? = null
        private set
    /**
     * Starts true so the rule-based engine serves requests until a load succeeds.
     */
    private var useRuleBasedFallback = true
    
    companion object {
        /**
         * Renaming this key orphans paths saved by earlier launches.
         */
        private val MODEL_PATH_KEY = stringPreferencesKey("current_model_path")
    }
    
    suspend fun loadLastUsedModel() {
        try {
            val preferences = context.dataStore.data.first()
            val lastModelPath = preferences[MODEL_PATH_KEY]
            
            // A saved path whose file is gone gives NotLoaded, not Error, and the key stays
            // stored.
            if (lastModelPath != null && File(lastModelPath).exists()) {
                loadModel(lastModelPath)
            } else {
                _modelState.value = ModelState.NotLoaded
            }
        } catch (e: Exception) {
            _modelState.value = ModelState.Error("Failed to load saved model: ${e.message}")
        }
    }

    /**
     * Loads a model from the given path.
     * 
     * @param path Path to the model file
     */
    suspend fun loadModel(path: String) {
        try {
            // Signal that loading has started
            _modelState.value = ModelState.Loading(0f)
            
            // Validate file exists
            val modelFile = File(path)
            // These early returns leave currentModelPath and the fallback flag unchanged, so a
            // previously loaded model stays active behind the Error state.
            if (!modelFile.exists()) {
                _modelState.value = ModelState.Error("Model file does not exist: $path")
                return
            }
            
            if (!modelFile.canRead()) {
                _modelState.value = ModelState.Error("Model file is not readable: $path")
                return
            }
            
            val fileSizeMB = modelFile.length() / (1024 * 1024)
            // Integer division truncates, so a 4096.9 MB file counts as 4096 and passes. Only 4097
            // MB (4,296,015,872 bytes) or more is rejected.
            if (fileSizeMB > 4096) { // reject files over 4GB
                _modelState.value = ModelState.Error("Model file is too large: ${fileSizeMB}MB")
                return
            }
            
            // Update state before try block to signal UI
            _modelState.value = ModelState.Loading(0.3f)
            
        } catch (e: Exception) {
            _modelState.value = ModelState.Error("Unexpected error: ${e.message}")
            useRuleBasedFallback = true
            currentModelPath = null
            return
        }
        
        // Attempt load (this can be risky, keep it inside its own safe path)
        try {
            llamaCppEngine.loadModel(path)
            
            _modelState.value = ModelState.Loading(0.8f)
            
            val info = llamaCppEngine.getModelInfo()
                ?: throw RuntimeException("Model loaded but info is null")
            
            // Path and flag are set only after model info is confirmed non-null, so a failed load
            // never records this path.
            currentModelPath = path
            useRuleBasedFallback = false
            
            // Save for persistence
            saveModelPath(path)
            
            _modelState.value = ModelState.Loaded(info)
            
        } catch (e: Exception) {
            _modelState.value = ModelState.Error("Failed to load LLM model: ${e.message}. Using rule-based engine.")
            useRuleBasedFallback = true
            currentModelPath = null
        }
    }
    
    /**
     * Unloads the current model and frees resources.
     */
    fun unloadModel() {
        try {
            // The engine's unload runs only while the LLM is marked active.
            if (!useRuleBasedFallback) {
                llamaCppEngine.unloadModel()
            }
            currentModelPath = null
            useRuleBasedFallback = true
            _modelState.value = ModelState.NotLoaded
        } catch (e: Exception) {
            _modelState.value = ModelState.Error("Failed to unload model: ${e.message}")
        }
    }
    
    /**
     * Returns the currently active inference engine.
     * 
     * If the LLM engine is not in use or not loaded,
     * it returns the RuleBasedEngine.
     */
    fun getActiveEngine(): InferenceEngine {
        // Both checks are needed. The flag alone can say the LLM is active after the engine lost
        // its model, and isLoaded alone ignores a failed load that set the flag.
        return if (!useRuleBasedFallback && llamaCppEngine.isLoaded()) {
            llamaCppEngine
        } else {
            ruleBasedEngine
        }
    }
    
    /**
     * Reads the engine directly, not the fallback flag, so it can disagree with getActiveEngine.
     */
    fun isModelLoaded(): Boolean = llamaCppEngine.isLoaded()
    
    fun getCurrentModelInfo(): ModelInfo? {
        // Chooses by the flag alone, unlike getActiveEngine.
        return if (useRuleBasedFallback) {
            ruleBasedEngine.getModelInfo()
        } else {
            llamaCppEngine.getModelInfo()
        }
    }
    
    /**
     * Saves the current model path to preferences for next app launch.
     */
    private suspend fun saveModelPath(path: String) {
        try {
            // A failed write is swallowed: the model still reports Loaded but will not be restored
            // on the next launch.
            context.dataStore.edit { preferences ->
                preferences[MODEL_PATH_KEY] = path
            }
        } catch (e: Exception) {
            // Log but don't fail
            println("ModelManager: Failed to save model path: ${e.message}")
        }
    }
    
    /**
     * Clears the saved model path from preferences
     */
    suspend fun clearSavedModelPath() {
        try {
            context.dataStore.edit { preferences ->
                preferences.remove(MODEL_PATH_KEY)
            }
        } catch (e: Exception) {
            // Log but don't fail
            println("ModelManager: Failed to clear model path: ${e.message}")
        }
    }
}
