/*
 * Produces an OkHttpClient for Dagger. get() pulls an HttpLoggingInterceptor from its provider and
 * passes it, with the AppModule, to the static provideRetrofitBuilder, which calls
 * AppModule.provideOkHttpClient. The constructor and create only store references, so the
 * interceptor is not requested until get() runs.
 */
package com.google.cloud.next.di;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces OkHttpClient from HttpLoggingInterceptor through AppModule.provideOkHttpClient; ModelProviderFactory consumes
 * this OkHttpClient in turn.
 */
public final class XProviderFactory implements Factory<OkHttpClient> {
  private final AppModule component;

  private final Provider<HttpLoggingInterceptor> factoryProvider;

  public XProviderFactory(AppModule component, Provider<HttpLoggingInterceptor> factoryProvider) {
    this.component = component;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public OkHttpClient get() {
    // The HttpLoggingInterceptor dependency is fetched again on each call; nothing is cached here.
    return provideRetrofitBuilder(component, factoryProvider.get());
  }

  public static XProviderFactory create(AppModule component,
      Provider<HttpLoggingInterceptor> factoryProvider) {
    return new XProviderFactory(component, factoryProvider);
  }

  /**
   * This static step is used by get() and can also be called directly with an interceptor; a null
   * from AppModule.provideOkHttpClient is thrown as a NullPointerException.
   */
  public static OkHttpClient provideRetrofitBuilder(AppModule component, HttpLoggingInterceptor okHttpClient) {
    return Preconditions.checkNotNull(component.provideOkHttpClient(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
