/*
 * Supplies AppLauncherTool objects to Dagger: get() takes an Application from the stored provider
 * and passes it through newInstance to the constructor, so each call returns a new tool.
 */
package com.tordabex.oni.tools.impl;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppLauncherTool_Factory implements Factory<AppLauncherTool> {
  private final Provider<Application> contextProvider;

  public AppLauncherTool_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppLauncherTool get() {
    return newInstance(contextProvider.get());
  }

  public static AppLauncherTool_Factory create(Provider<Application> contextProvider) {
    return new AppLauncherTool_Factory(contextProvider);
  }

  /**
   * Static path for callers that already hold the Application and need no provider.
   */
  public static AppLauncherTool newInstance(Application context) {
    return new AppLauncherTool(context);
  }
}
