/*
 * Declares the assisted factory through which WorkManager's Hilt integration creates
 * ReminderWorker instances.
 */
package com.tordabex.oni.service;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ReminderWorker_AssistedFactory extends WorkerAssistedFactory<ReminderWorker> {
}
