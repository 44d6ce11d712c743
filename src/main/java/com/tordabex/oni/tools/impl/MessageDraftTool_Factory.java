/*
 * Supplies MessageDraftTool objects, which take no dependencies; create() hands out one shared
 * factory, while get() builds a new tool each time.
 */
package com.tordabex.oni.tools.impl;

import dagger.internal.Factory;

public final class MessageDraftTool_Factory implements Factory<MessageDraftTool> {
  @Override
  public MessageDraftTool get() {
    return newInstance();
  }

  public static MessageDraftTool_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MessageDraftTool newInstance() {
    return new MessageDraftTool();
  }

  /**
   * Loaded only when create() first reads INSTANCE, so the factory is built lazily and once.
   */
  private static final class InstanceHolder {
    private static final MessageDraftTool_Factory INSTANCE = new MessageDraftTool_Factory();
  }
}
