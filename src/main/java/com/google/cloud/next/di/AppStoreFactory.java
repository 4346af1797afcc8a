/*
 * Hands Dagger the HttpLoggingInterceptor that AppModule.provideLoggingInterceptor returns,
 * delegating to the module each time get() is called.
 */
package com.google.cloud.next.di;

import okhttp3.logging.HttpLoggingInterceptor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppStoreFactory implements Factory<HttpLoggingInterceptor> {
  private final AppModule module;

  public AppStoreFactory(AppModule module) {
    this.module = module;
  }

  public static AppStoreFactory create(AppModule module) {
    return new AppStoreFactory(module);
  }



  @Override
  public HttpLoggingInterceptor get() {
    return provideAppStore(module);
  }

  public static HttpLoggingInterceptor provideAppStore(AppModule instance) {
    HttpLoggingInterceptor store = instance.provideLoggingInterceptor();
    // A null from the module becomes a NullPointerException carrying this message, because the
    // binding is not marked nullable.
    return Preconditions.checkNotNull(store, "Cannot return null from a non-@Nullable @Provides method");
  }
}
