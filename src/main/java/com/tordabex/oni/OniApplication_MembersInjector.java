/*
 * Fills OniApplication's workerFactory field: injectMembers takes one HiltWorkerFactory from the
 * provider and passes it to the static injectWorkerFactory, which assigns the field directly.
 */
package com.tordabex.oni;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class OniApplication_MembersInjector implements MembersInjector<OniApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public OniApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<OniApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new OniApplication_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(OniApplication instance) {
    // The provider is queried on every call, and this class holds no instance itself.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(OniApplication instance,
      HiltWorkerFactory workerFactory) {
    // A direct field write like this requires the field to be non-private.
    instance.workerFactory = workerFactory;
  }
}
