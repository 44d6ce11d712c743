/*
 * Supplies DeviceInfoTool objects to Dagger: each get() pulls an Application from the stored
 * provider and passes it through newInstance, so no tool instance is reused.
 */
package com.tordabex.oni.tools.impl;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceInfoTool_Factory implements Factory<DeviceInfoTool> {
  private final Provider<Application> contextProvider;

  public DeviceInfoTool_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceInfoTool get() {
    return newInstance(contextProvider.get());
  }

  public static DeviceInfoTool_Factory create(Provider<Application> contextProvider) {
    return new DeviceInfoTool_Factory(contextProvider);
  }

  /**
   * Direct construction path for a caller that already holds the Application, with no provider
   * involved.
   */
  public static DeviceInfoTool newInstance(Application context) {
    return new DeviceInfoTool(context);
  }
}
