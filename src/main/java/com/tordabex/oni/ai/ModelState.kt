/*
 * Sealed lifecycle states of a model; Loading carries a progress fraction such as 0.3f.
 */
package com.tordabex.oni.ai

sealed class ModelState {
    object NotLoaded : ModelState()
    data class Loading(val progress: Float) : ModelState()
    data class Loaded(val info: ModelInfo) : ModelState()
    data class Error(val message: String) : ModelState()
}
