/*
 * Registers WhatsAppConfigViewModel with Hilt through two Dagger modules: BindsModule places it in
 * the Hilt ViewModel map keyed by its fully qualified class name, and KeyModule contributes the
 * same name to the key set.
 */
package com.tordabex.oni.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class WhatsAppConfigViewModel_HiltModules {
  private WhatsAppConfigViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key must stay identical to KeyModule's string, since Hilt matches key-set entries
     * against these map keys.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("com.tordabex.oni.ui.settings.WhatsAppConfigViewModel")
    public abstract ViewModel binds(WhatsAppConfigViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoSet
    public static String provide() {
      return "com.tordabex.oni.ui.settings.WhatsAppConfigViewModel";
    }
  }
}
