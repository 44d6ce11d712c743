/*
 * Supplies ReminderTool objects to Dagger from two providers, one for the Application and one for
 * the ReminderRepository. Both providers are stored unresolved, and get() resolves them only when
 * a tool is requested, passing both values through newInstance to the constructor.
 */
package com.tordabex.oni.tools.impl;

import android.app.Application;

import com.tordabex.oni.data.repository.ReminderRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReminderTool_Factory implements Factory<ReminderTool> {
  private final Provider<Application> contextProvider;

  private final Provider<ReminderRepository> reminderRepositoryProvider;

  public ReminderTool_Factory(Provider<Application> contextProvider,
      Provider<ReminderRepository> reminderRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.reminderRepositoryProvider = reminderRepositoryProvider;
  }

  @Override
  public ReminderTool get() {
    // Resolves the context first, then the repository, matching the constructor's parameter order,
    // and returns a new tool on each call.
    return newInstance(contextProvider.get(), reminderRepositoryProvider.get());
  }

  public static ReminderTool_Factory create(Provider<Application> contextProvider,
      Provider<ReminderRepository> reminderRepositoryProvider) {
    return new ReminderTool_Factory(contextProvider, reminderRepositoryProvider);
  }

  /**
   * Direct path for callers that already hold both dependencies.
   */
  public static ReminderTool newInstance(Application context, ReminderRepository reminderRepository) {
    return new ReminderTool(context, reminderRepository);
  }
}
