/*
 * Single-method interface through which ActivityC injects a MainActivity's fields.
 */
package com.tordabex.oni;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
