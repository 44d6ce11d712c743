/*
 * Dagger factory for Gson; it has no dependencies, so create always returns one shared instance.
 */
package com.tordabex.oni.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideGsonFactory implements Factory<Gson> {
  private static final AppModule_ProvideGsonFactory INSTANCE = new AppModule_ProvideGsonFactory();

  @Override
  public Gson get() {
    return provideGson();
  }

  public static AppModule_ProvideGsonFactory create() {
    return INSTANCE;
  }

  public static Gson provideGson() {
    // A null from AppModule.provideGson throws here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGson());
  }
}
