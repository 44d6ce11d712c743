/*
 * Dagger factory that builds a new LlamaCppEngine on every get(), while create() always returns
 * one shared factory object.
 */
package com.tordabex.oni.ai;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LlamaCppEngine_Factory implements Factory<LlamaCppEngine> {
  @Override
  public LlamaCppEngine get() {
    return newInstance();
  }

  public static LlamaCppEngine_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LlamaCppEngine newInstance() {
    return new LlamaCppEngine();
  }

  // The holder class is initialized on the first create() call, which builds INSTANCE once.
  private static final class InstanceHolder {
    private static final LlamaCppEngine_Factory INSTANCE = new LlamaCppEngine_Factory();
  }
}
