/*
 * Supplies the InferenceEngine binding by handing a RuleBasedEngine from its Provider to the
 * AiModule singleton's provideActiveEngine method. get delegates to the static
 * provideActiveEngine, which direct callers can also use, and the module's result is null-checked
 * before it is returned.
 */
package com.tordabex.oni.di;

import com.tordabex.oni.ai.InferenceEngine;
import com.tordabex.oni.ai.RuleBasedEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AiModule_ProvideActiveEngineFactory implements Factory<InferenceEngine> {
  private final Provider<RuleBasedEngine> ruleBasedEngineProvider;

  public AiModule_ProvideActiveEngineFactory(Provider<RuleBasedEngine> ruleBasedEngineProvider) {
    this.ruleBasedEngineProvider = ruleBasedEngineProvider;
  }

  @Override
  public InferenceEngine get() {
    return provideActiveEngine(ruleBasedEngineProvider.get());
  }

  public static AiModule_ProvideActiveEngineFactory create(
      Provider<RuleBasedEngine> ruleBasedEngineProvider) {
    return new AiModule_ProvideActiveEngineFactory(ruleBasedEngineProvider);
  }

  public static InferenceEngine provideActiveEngine(RuleBasedEngine ruleBasedEngine) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing engine fails
    // here rather than later where it is used.
    return Preconditions.checkNotNullFromProvides(AiModule.INSTANCE.provideActiveEngine(ruleBasedEngine));
  }
}
