/*
 * Supplies SmartReplyTool objects, which take no dependencies; create() returns one shared
 * factory, and each get() constructs a new tool.
 */
package com.tordabex.oni.tools.impl;

import dagger.internal.Factory;

public final class SmartReplyTool_Factory implements Factory<SmartReplyTool> {
  @Override
  public SmartReplyTool get() {
    return newInstance();
  }

  public static SmartReplyTool_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SmartReplyTool newInstance() {
    return new SmartReplyTool();
  }

  /**
   * Initialised on the first create() call, which makes the shared factory lazy and single.
   */
  private static final class InstanceHolder {
    private static final SmartReplyTool_Factory INSTANCE = new SmartReplyTool_Factory();
  }
}
