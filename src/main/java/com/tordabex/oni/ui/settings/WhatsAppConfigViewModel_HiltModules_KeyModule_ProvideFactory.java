package com.tordabex.oni.ui.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WhatsAppConfigViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static WhatsAppConfigViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if KeyModule.provide() ever returns null, so callers of get()
    // never receive null.
    return Preconditions.checkNotNullFromProvides(WhatsAppConfigViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final WhatsAppConfigViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WhatsAppConfigViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
