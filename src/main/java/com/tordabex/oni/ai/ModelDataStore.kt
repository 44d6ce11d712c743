package com.tordabex.oni.ai

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Where ModelManager remembers the last loaded model's path. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "model_prefs")
