/*
 * Creates a SpeechRecognizerManager from a Context obtained through a Provider. create stores the
 * provider, get resolves it on every call, and newInstance is the one place the constructor runs,
 * also usable directly when a Context is already at hand.
 */
package com.tordabex.oni.speech;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpeechRecognizerManager_Factory implements Factory<SpeechRecognizerManager> {
  private final Provider<Context> contextProvider;

  public SpeechRecognizerManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SpeechRecognizerManager get() {
    return newInstance(contextProvider.get());
  }

  public static SpeechRecognizerManager_Factory create(Provider<Context> contextProvider) {
    return new SpeechRecognizerManager_Factory(contextProvider);
  }

  public static SpeechRecognizerManager newInstance(Context context) {
    return new SpeechRecognizerManager(context);
  }
}
