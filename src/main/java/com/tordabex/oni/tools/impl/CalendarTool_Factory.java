/*
 * Supplies CalendarTool objects to Dagger: get() reads an Application from the provider and passes
 * it through newInstance to the constructor, building a new tool on every call.
 */
package com.tordabex.oni.tools.impl;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CalendarTool_Factory implements Factory<CalendarTool> {
  private final Provider<Application> contextProvider;

  public CalendarTool_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CalendarTool get() {
    return newInstance(contextProvider.get());
  }

  public static CalendarTool_Factory create(Provider<Application> contextProvider) {
    return new CalendarTool_Factory(contextProvider);
  }

  /**
   * Lets callers build a tool directly when they already hold the Application.
   */
  public static CalendarTool newInstance(Application context) {
    return new CalendarTool(context);
  }
}
