/*
 * Single-method interface through which the root SingletonC component injects OniApplication.
 */
package com.tordabex.oni;

public interface OniApplication_GeneratedInjector {
  void injectOniApplication(OniApplication oniApplication);
}
