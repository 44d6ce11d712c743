/*
 * Dagger factory that builds a new RuleBasedEngine on every get(), while create() always returns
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
public final class RuleBasedEngine_Factory implements Factory<RuleBasedEngine> {
  @Override
  public RuleBasedEngine get() {
    return newInstance();
  }

  public static RuleBasedEngine_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RuleBasedEngine newInstance() {
    return new RuleBasedEngine();
  }

  // The holder class is initialized on the first create() call, which builds INSTANCE once.
  private static final class InstanceHolder {
    private static final RuleBasedEngine_Factory INSTANCE = new RuleBasedEngine_Factory();
  }
}
