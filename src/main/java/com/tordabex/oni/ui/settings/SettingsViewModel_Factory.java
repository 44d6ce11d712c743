/*
 * Supplies SettingsViewModel objects to Dagger from providers for a Context, the model manager and
 * the conversation manager. get() resolves the three providers and passes them through newInstance
 * to the constructor, making a new view model per request.
 */
package com.tordabex.oni.ui.settings;

import android.content.Context;

import com.tordabex.oni.ai.ModelManager;
import com.tordabex.oni.assistant.ConversationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Asks for Context rather than Application, so whichever binding supplies Context decides which
   * context the view model gets.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ModelManager> modelManagerProvider;

  private final Provider<ConversationManager> conversationManagerProvider;

  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ModelManager> modelManagerProvider,
      Provider<ConversationManager> conversationManagerProvider) {
    this.contextProvider = contextProvider;
    this.modelManagerProvider = modelManagerProvider;
    this.conversationManagerProvider = conversationManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Resolves the providers in the constructor's parameter order: context, model manager,
    // conversation manager.
    return newInstance(contextProvider.get(), modelManagerProvider.get(), conversationManagerProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ModelManager> modelManagerProvider,
      Provider<ConversationManager> conversationManagerProvider) {
    return new SettingsViewModel_Factory(contextProvider, modelManagerProvider, conversationManagerProvider);
  }

  /**
   * Because the three types differ, a wrong argument order is a compile error, not a wiring fault.
   */
  public static SettingsViewModel newInstance(Context context, ModelManager modelManager,
      ConversationManager conversationManager) {
    return new SettingsViewModel(context, modelManager, conversationManager);
  }
}
