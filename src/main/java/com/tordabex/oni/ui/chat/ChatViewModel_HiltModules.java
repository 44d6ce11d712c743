/*
 * Registers ChatViewModel with Hilt's ViewModel support through two Dagger modules. BindsModule
 * puts the view model into the Hilt ViewModel map under its fully qualified class name, and
 * KeyModule adds that same name to the key set.
 */
package com.tordabex.oni.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ChatViewModel_HiltModules {
  private ChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must stay identical to the string KeyModule provides, since Hilt matches key-set
     * entries against map keys.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("com.tordabex.oni.ui.chat.ChatViewModel")
    public abstract ViewModel binds(ChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoSet
    public static String provide() {
      return "com.tordabex.oni.ui.chat.ChatViewModel";
    }
  }
}
