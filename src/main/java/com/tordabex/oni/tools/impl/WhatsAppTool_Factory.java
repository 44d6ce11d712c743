/*
 * Supplies WhatsAppTool objects to Dagger from three providers: the API client, the ICS generator
 * and the credentials store. Nothing is resolved at construction; get() asks each provider in
 * turn, then passes the three values through newInstance to the constructor, returning a new tool
 * each time.
 */
package com.tordabex.oni.tools.impl;

import com.tordabex.oni.whatsapp.IcsGenerator;
import com.tordabex.oni.whatsapp.WhatsAppApiClient;
import com.tordabex.oni.whatsapp.WhatsAppCredentialsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WhatsAppTool_Factory implements Factory<WhatsAppTool> {
  private final Provider<WhatsAppApiClient> apiClientProvider;

  private final Provider<IcsGenerator> icsGeneratorProvider;

  private final Provider<WhatsAppCredentialsStore> credentialsStoreProvider;

  /**
   * Keeps the providers themselves, so each dependency is looked up only when get() runs, not when
   * the factory is made.
   */
  public WhatsAppTool_Factory(Provider<WhatsAppApiClient> apiClientProvider,
      Provider<IcsGenerator> icsGeneratorProvider,
      Provider<WhatsAppCredentialsStore> credentialsStoreProvider) {
    this.apiClientProvider = apiClientProvider;
    this.icsGeneratorProvider = icsGeneratorProvider;
    this.credentialsStoreProvider = credentialsStoreProvider;
  }

  @Override
  public WhatsAppTool get() {
    // Resolves apiClient, icsGenerator and credentialsStore in that order, the constructor's
    // parameter order.
    return newInstance(apiClientProvider.get(), icsGeneratorProvider.get(), credentialsStoreProvider.get());
  }

  public static WhatsAppTool_Factory create(Provider<WhatsAppApiClient> apiClientProvider,
      Provider<IcsGenerator> icsGeneratorProvider,
      Provider<WhatsAppCredentialsStore> credentialsStoreProvider) {
    return new WhatsAppTool_Factory(apiClientProvider, icsGeneratorProvider, credentialsStoreProvider);
  }

  /**
   * The three parameter types are all different, so passing them in the wrong order fails to
   * compile rather than wiring the tool wrongly.
   */
  public static WhatsAppTool newInstance(WhatsAppApiClient apiClient, IcsGenerator icsGenerator,
      WhatsAppCredentialsStore credentialsStore) {
    return new WhatsAppTool(apiClient, icsGenerator, credentialsStore);
  }
}
