/*
 * Builds a ReminderWorker from a Context and WorkerParameters supplied at call time plus a
 * ReminderRepository taken from a Provider. It implements no Factory interface because its get
 * takes the two runtime arguments that a no-argument get could not receive.
 */
package com.tordabex.oni.service;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.tordabex.oni.data.repository.ReminderRepository;

import javax.inject.Provider;

public final class ReminderWorker_Factory {
  private final Provider<ReminderRepository> reminderRepositoryProvider;

  public ReminderWorker_Factory(Provider<ReminderRepository> reminderRepositoryProvider) {
    this.reminderRepositoryProvider = reminderRepositoryProvider;
  }

  public ReminderWorker get(Context context, WorkerParameters workerParams) {
    // The repository is resolved per worker, while context and parameters pass straight through
    // from the caller.
    return newInstance(context, workerParams, reminderRepositoryProvider.get());
  }

  public static ReminderWorker_Factory create(
      Provider<ReminderRepository> reminderRepositoryProvider) {
    return new ReminderWorker_Factory(reminderRepositoryProvider);
  }

  public static ReminderWorker newInstance(Context context, WorkerParameters workerParams,
      ReminderRepository reminderRepository) {
    return new ReminderWorker(context, workerParams, reminderRepository);
  }
}
