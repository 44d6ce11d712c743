/*
 * Dagger factory for MessageDao: get takes the database from its provider and asks AppModule for
 * the DAO, throwing if the module returns null.
 */
package com.tordabex.oni.di;

import com.tordabex.oni.data.local.OniDatabase;
import com.tordabex.oni.data.local.dao.MessageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMessageDaoFactory implements Factory<MessageDao> {
  private final Provider<OniDatabase> databaseProvider;

  public AppModule_ProvideMessageDaoFactory(Provider<OniDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MessageDao get() {
    // The database is fetched on each get, not in the constructor, so creating the factory builds
    // no database.
    return provideMessageDao(databaseProvider.get());
  }

  public static AppModule_ProvideMessageDaoFactory create(Provider<OniDatabase> databaseProvider) {
    return new AppModule_ProvideMessageDaoFactory(databaseProvider);
  }

  public static MessageDao provideMessageDao(OniDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMessageDao(database));
  }
}
