/*
 * Builds the app-wide SingletonC component for OniApplication and injects the application's
 * fields. The component manager holds a supplier that builds the component with an
 * ApplicationContextModule wrapping this application. generatedComponent reads the component
 * through that manager, and hiltInternalInject casts it to OniApplication's injector.
 */
package com.tordabex.oni;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of OniApplication: builds the SingletonC component on first use and injects the
 * application's fields in onCreate, before OniApplication's own onCreate body runs.
 */
public abstract class Hilt_OniApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * Set before injecting, so hiltInternalInject does its work only on the first call.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // Called when the manager needs the component; the module passes this application as the
      // application context for any binding that asks for one.
      return DaggerOniApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_OniApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((OniApplication_GeneratedInjector) generatedComponent()).injectOniApplication(UnsafeCasts.<OniApplication>unsafeCast(this));
    }
  }
}
