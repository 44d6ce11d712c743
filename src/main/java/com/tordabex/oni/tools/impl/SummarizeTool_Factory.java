/*
 * Supplies SummarizeTool objects, which need no dependencies; create() hands back one shared
 * factory, while every get() call builds a new tool.
 */
package com.tordabex.oni.tools.impl;

import dagger.internal.Factory;

public final class SummarizeTool_Factory implements Factory<SummarizeTool> {
  @Override
  public SummarizeTool get() {
    return newInstance();
  }

  public static SummarizeTool_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SummarizeTool newInstance() {
    return new SummarizeTool();
  }

  /**
   * Created when create() first reads it, giving one lazily built factory.
   */
  private static final class InstanceHolder {
    private static final SummarizeTool_Factory INSTANCE = new SummarizeTool_Factory();
  }
}
