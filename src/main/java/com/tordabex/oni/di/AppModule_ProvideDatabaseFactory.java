/*
 * Dagger factory for the database binding: get pulls a context from its provider and calls the
 * static provideDatabase, which forwards to AppModule.
 */
package com.tordabex.oni.di;

import android.content.Context;
import com.tordabex.oni.data.local.OniDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideDatabaseFactory implements Factory<OniDatabase> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OniDatabase get() {
    // Every get builds a new database; keeping one instance is up to the component that uses this
    // factory.
    return provideDatabase(contextProvider.get());
  }

  public static AppModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(contextProvider);
  }

  public static OniDatabase provideDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatabase(context));
  }
}
