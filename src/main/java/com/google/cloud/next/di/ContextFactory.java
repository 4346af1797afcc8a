/*
 * Supplies the application Context to Dagger by passing the NextApp from its provider to
 * AppModule.provideApplicationContext. The NextApp is fetched on each get(), and a null result
 * from the module is rejected.
 */
package com.google.cloud.next.di;

import android.content.Context;

import com.google.cloud.next.NextApp;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  private final Provider<NextApp> nextAppProvider;

  public ContextFactory(AppModule module, Provider<NextApp> nextAppProvider) {
    this.module = module;
    this.nextAppProvider = nextAppProvider;
  }

  public static ContextFactory create(AppModule module, Provider<NextApp> nextAppProvider) {
    return new ContextFactory(module, nextAppProvider);
  }



  @Override
  public Context get() {
    return provideContext(module, nextAppProvider.get());
  }

  /**
   * Static path that works without a provider; it throws NullPointerException with the message
   * below if the module returns null.
   */
  public static Context provideContext(AppModule instance, NextApp nextApp) {
    Context appContext = instance.provideApplicationContext(nextApp);
    return Preconditions.checkNotNull(appContext, "Cannot return null from a non-@Nullable @Provides method");
  }
}
