/*
 * Supplies ChatViewModel objects to Dagger from four providers: the message-processing use case,
 * the action-execution use case, the model manager and the conversation manager. The factory
 * stores the providers unresolved; get() resolves all four and passes them through newInstance to
 * the constructor, so each request gets a new view model. Hilt finds this factory through the
 * bindings in ChatViewModel_HiltModules.
 */
package com.tordabex.oni.ui.chat;

import com.tordabex.oni.ai.ModelManager;
import com.tordabex.oni.assistant.ConversationManager;
import com.tordabex.oni.domain.usecase.ExecuteActionUseCase;
import com.tordabex.oni.domain.usecase.ProcessMessageUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ProcessMessageUseCase> processMessageUseCaseProvider;

  private final Provider<ExecuteActionUseCase> executeActionUseCaseProvider;

  private final Provider<ModelManager> modelManagerProvider;

  private final Provider<ConversationManager> conversationManagerProvider;

  /**
   * Storing providers rather than values defers every lookup until get() is called.
   */
  public ChatViewModel_Factory(Provider<ProcessMessageUseCase> processMessageUseCaseProvider,
      Provider<ExecuteActionUseCase> executeActionUseCaseProvider,
      Provider<ModelManager> modelManagerProvider,
      Provider<ConversationManager> conversationManagerProvider) {
    this.processMessageUseCaseProvider = processMessageUseCaseProvider;
    this.executeActionUseCaseProvider = executeActionUseCaseProvider;
    this.modelManagerProvider = modelManagerProvider;
    this.conversationManagerProvider = conversationManagerProvider;
  }

  @Override
  public ChatViewModel get() {
    // Resolves the four providers in constructor order on every call; nothing is cached in the
    // factory.
    return newInstance(processMessageUseCaseProvider.get(), executeActionUseCaseProvider.get(), modelManagerProvider.get(), conversationManagerProvider.get());
  }

  public static ChatViewModel_Factory create(
      Provider<ProcessMessageUseCase> processMessageUseCaseProvider,
      Provider<ExecuteActionUseCase> executeActionUseCaseProvider,
      Provider<ModelManager> modelManagerProvider,
      Provider<ConversationManager> conversationManagerProvider) {
    return new ChatViewModel_Factory(processMessageUseCaseProvider, executeActionUseCaseProvider, modelManagerProvider, conversationManagerProvider);
  }

  /**
   * All four parameter types differ, so swapping arguments breaks compilation instead of silently
   * mis-wiring the view model.
   */
  public static ChatViewModel newInstance(ProcessMessageUseCase processMessageUseCase,
      ExecuteActionUseCase executeActionUseCase, ModelManager modelManager,
      ConversationManager conversationManager) {
    return new ChatViewModel(processMessageUseCase, executeActionUseCase, modelManager, conversationManager);
  }
}
