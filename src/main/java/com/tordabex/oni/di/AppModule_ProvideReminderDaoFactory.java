/*
 * Dagger factory for ReminderDao: get takes the database from its provider and asks AppModule for
 * the DAO.
 */
package com.tordabex.oni.di;

import com.tordabex.oni.data.local.OniDatabase;
import com.tordabex.oni.data.local.dao.ReminderDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideReminderDaoFactory implements Factory<ReminderDao> {
  private final Provider<OniDatabase> databaseProvider;

  public AppModule_ProvideReminderDaoFactory(Provider<OniDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ReminderDao get() {
    // Calls the provider again on every get.
    return provideReminderDao(databaseProvider.get());
  }

  public static AppModule_ProvideReminderDaoFactory create(Provider<OniDatabase> databaseProvider) {
    return new AppModule_ProvideReminderDaoFactory(databaseProvider);
  }

  public static ReminderDao provideReminderDao(OniDatabase database) {
    // checkNotNullFromProvides throws when the module returns null, so callers never receive a
    // null DAO.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideReminderDao(database));
  }
}
