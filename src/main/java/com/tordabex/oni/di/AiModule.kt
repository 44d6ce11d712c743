/*
 * Binds the InferenceEngine qualified as "active" to the injected RuleBasedEngine, shared as one
 * instance per component through @Singleton.
 */
package com.tordabex.oni.di

import com.tordabex.oni.ai.InferenceEngine
import com.tordabex.oni.ai.RuleBasedEngine
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton

@Module
object AiModule {

    /** The active inference engine, backed by RuleBasedEngine. */
    @Provides
    @Singleton
    @Named("active")
    fun provideActiveEngine(ruleBasedEngine: RuleBasedEngine): InferenceEngine = ruleBasedEngine
}
