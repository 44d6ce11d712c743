/*
 * Supplies RewriteTool objects, which need no dependencies; create() returns a single shared
 * factory, and get() builds a new tool per call.
 */
package com.tordabex.oni.tools.impl;

import dagger.internal.Factory;

public final class RewriteTool_Factory implements Factory<RewriteTool> {
  @Override
  public RewriteTool get() {
    return newInstance();
  }

  public static RewriteTool_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RewriteTool newInstance() {
    return new RewriteTool();
  }

  /**
   * Initialised only on the first create() call, so one factory is built, lazily.
   */
  private static final class InstanceHolder {
    private static final RewriteTool_Factory INSTANCE = new RewriteTool_Factory();
  }
}
