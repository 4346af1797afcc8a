package com.google.cloud.next.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * provideAppStore returns whatever AppModule.provideLoggingInterceptor gives. A null result throws
 * NullPointerException.
 */
public final class AppStoreFactory implements Factory<h.i0.a_2> {
  private final AppModule module;

  public AppStoreFactory(AppModule module) {
    this.module = module;
  }

  public static AppStoreFactory create(AppModule module) {
    return new AppStoreFactory(module);
  }



  @Override
  public h.i0.a_2 get() {
    return provideAppStore(module);
  }

  public static h.i0.a_2 provideAppStore(AppModule instance) {
    h.i0.a_2 store = instance.provideLoggingInterceptor();
    return Preconditions.checkNotNull(store, "Cannot return null from a non-@Nullable @Provides method");
  }
}
