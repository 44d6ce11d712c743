/*
 * Supplies WhatsAppConfigViewModel objects to Dagger from two providers, the credentials store and
 * the API client. get() resolves both and passes them through newInstance to the constructor,
 * building a new view model on every call.
 */
package com.tordabex.oni.ui.settings;

import com.tordabex.oni.whatsapp.WhatsAppApiClient;
import com.tordabex.oni.whatsapp.WhatsAppCredentialsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WhatsAppConfigViewModel_Factory implements Factory<WhatsAppConfigViewModel> {
  private final Provider<WhatsAppCredentialsStore> credentialsStoreProvider;

  private final Provider<WhatsAppApiClient> apiClientProvider;

  /**
   * Takes the credentials store before the API client, the reverse of WhatsAppTool_Factory; the
   * constructor's order is what counts here.
   */
  public WhatsAppConfigViewModel_Factory(
      Provider<WhatsAppCredentialsStore> credentialsStoreProvider,
      Provider<WhatsAppApiClient> apiClientProvider) {
    this.credentialsStoreProvider = credentialsStoreProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public WhatsAppConfigViewModel get() {
    // Resolution is deferred to this point, and nothing from an earlier call is reused.
    return newInstance(credentialsStoreProvider.get(), apiClientProvider.get());
  }

  public static WhatsAppConfigViewModel_Factory create(
      Provider<WhatsAppCredentialsStore> credentialsStoreProvider,
      Provider<WhatsAppApiClient> apiClientProvider) {
    return new WhatsAppConfigViewModel_Factory(credentialsStoreProvider, apiClientProvider);
  }

  /**
   * The two parameter types differ, so swapped arguments would not compile.
   */
  public static WhatsAppConfigViewModel newInstance(WhatsAppCredentialsStore credentialsStore,
      WhatsAppApiClient apiClient) {
    return new WhatsAppConfigViewModel(credentialsStore, apiClient);
  }
}
