/*
 * Dagger factory for ModelManager: it keeps four providers, and each get() pulls a Context,
 * LlamaCppEngine, RuleBasedEngine and InferenceEngine from them and hands them to the constructor
 * through newInstance.
 */
package com.tordabex.oni.ai;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ModelManager_Factory implements Factory<ModelManager> {
  private final Provider<Context> contextProvider;

  private final Provider<LlamaCppEngine> llamaCppEngineProvider;

  private final Provider<RuleBasedEngine> ruleBasedEngineProvider;

  // This provider is separate from the two concrete-engine providers, and which InferenceEngine it
  // yields is decided by its own binding, not here.
  private final Provider<InferenceEngine> activeEngineProvider;

  public ModelManager_Factory(Provider<Context> contextProvider,
      Provider<LlamaCppEngine> llamaCppEngineProvider,
      Provider<RuleBasedEngine> ruleBasedEngineProvider,
      Provider<InferenceEngine> activeEngineProvider) {
    this.contextProvider = contextProvider;
    this.llamaCppEngineProvider = llamaCppEngineProvider;
    this.ruleBasedEngineProvider = ruleBasedEngineProvider;
    this.activeEngineProvider = activeEngineProvider;
  }

  @Override
  public ModelManager get() {
    // Arguments follow constructor order: context, llama engine, rule-based engine, then active
    // engine. No instance is cached, so each call builds a new ModelManager.
    return newInstance(contextProvider.get(), llamaCppEngineProvider.get(), ruleBasedEngineProvider.get(), activeEngineProvider.get());
  }

  public static ModelManager_Factory create(Provider<Context> contextProvider,
      Provider<LlamaCppEngine> llamaCppEngineProvider,
      Provider<RuleBasedEngine> ruleBasedEngineProvider,
      Provider<InferenceEngine> activeEngineProvider) {
    return new ModelManager_Factory(contextProvider, llamaCppEngineProvider, ruleBasedEngineProvider, activeEngineProvider);
  }

  // Static path for callers that already hold all four dependencies, skipping the providers.
  public static ModelManager newInstance(Context context, LlamaCppEngine llamaCppEngine,
      RuleBasedEngine ruleBasedEngine, InferenceEngine activeEngine) {
    return new ModelManager(context, llamaCppEngine, ruleBasedEngine, activeEngine);
  }
}
