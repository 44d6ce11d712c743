/*
 * Registers ReminderWorker's assisted factory in a string-keyed map of worker factories, keyed by
 * the worker's fully qualified class name.
 */
package com.tordabex.oni.service;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface ReminderWorker_HiltModule {
  /**
   * The key must match ReminderWorker's class name exactly for the map entry to be found by it.
   */
  @Binds
  @IntoMap
  @StringKey("com.tordabex.oni.service.ReminderWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(ReminderWorker_AssistedFactory factory);
}
