/*
 * Registers SettingsViewModel with Hilt through two Dagger modules: BindsModule maps it under its
 * fully qualified class name in the Hilt ViewModel map, and KeyModule adds the same name to the
 * key set.
 */
package com.tordabex.oni.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key string must equal the one KeyModule returns, because Hilt pairs the key set with the
     * map by this string.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("com.tordabex.oni.ui.settings.SettingsViewModel")
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoSet
    public static String provide() {
      return "com.tordabex.oni.ui.settings.SettingsViewModel";
    }
  }
}
