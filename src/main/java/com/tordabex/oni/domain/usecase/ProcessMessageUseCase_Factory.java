/*
 * Creates a ProcessMessageUseCase wrapping an AssistantOrchestrator drawn from its Provider.
 * create only stores the provider; get resolves it and hands the orchestrator to newInstance, the
 * one place the constructor is called.
 */
package com.tordabex.oni.domain.usecase;

import com.tordabex.oni.assistant.AssistantOrchestrator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProcessMessageUseCase_Factory implements Factory<ProcessMessageUseCase> {
  private final Provider<AssistantOrchestrator> orchestratorProvider;

  public ProcessMessageUseCase_Factory(Provider<AssistantOrchestrator> orchestratorProvider) {
    this.orchestratorProvider = orchestratorProvider;
  }

  @Override
  public ProcessMessageUseCase get() {
    // The provider is not touched until get runs, and each call resolves it again before building
    // a new use case.
    return newInstance(orchestratorProvider.get());
  }

  public static ProcessMessageUseCase_Factory create(
      Provider<AssistantOrchestrator> orchestratorProvider) {
    return new ProcessMessageUseCase_Factory(orchestratorProvider);
  }

  public static ProcessMessageUseCase newInstance(AssistantOrchestrator orchestrator) {
    return new ProcessMessageUseCase(orchestrator);
  }
}
