package com.tordabex.oni.ui.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Preferences of the settings screen (dark theme, voice input). One instance per process.
 */
val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
