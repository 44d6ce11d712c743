/*
 * Creates an ExecuteActionUseCase around an AssistantOrchestrator obtained from a Provider. get
 * asks the provider on each call and passes the result to newInstance, which callers may also use
 * directly with an orchestrator they already hold.
 */
package com.tordabex.oni.domain.usecase;

import com.tordabex.oni.assistant.AssistantOrchestrator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExecuteActionUseCase_Factory implements Factory<ExecuteActionUseCase> {
  private final Provider<AssistantOrchestrator> orchestratorProvider;

  public ExecuteActionUseCase_Factory(Provider<AssistantOrchestrator> orchestratorProvider) {
    this.orchestratorProvider = orchestratorProvider;
  }

  @Override
  public ExecuteActionUseCase get() {
    // A fresh provider lookup per call means use cases share one orchestrator only if that binding
    // is scoped.
    return newInstance(orchestratorProvider.get());
  }

  public static ExecuteActionUseCase_Factory create(
      Provider<AssistantOrchestrator> orchestratorProvider) {
    return new ExecuteActionUseCase_Factory(orchestratorProvider);
  }

  public static ExecuteActionUseCase newInstance(AssistantOrchestrator orchestrator) {
    return new ExecuteActionUseCase(orchestrator);
  }
}
