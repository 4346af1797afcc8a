package com.google.cloud.next.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces h.x from h.i0.a_2 through AppModule.provideOkHttpClient; ModelProviderFactory consumes
 * this h.x in turn.
 */
public final class XProviderFactory implements Factory<h.x> {
  private final AppModule component;

  private final Provider<h.i0.a_2> factoryProvider;

  public XProviderFactory(AppModule component, Provider<h.i0.a_2> factoryProvider) {
    this.component = component;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public h.x get() {
    // The h.i0.a_2 dependency is fetched again on each call; nothing is cached here.
    return provideRetrofitBuilder(component, factoryProvider.get());
  }

  public static XProviderFactory create(AppModule component,
      Provider<h.i0.a_2> factoryProvider) {
    return new XProviderFactory(component, factoryProvider);
  }

  public static h.x provideRetrofitBuilder(AppModule component, h.i0.a_2 okHttpClient) {
    // A null from provideOkHttpClient throws NullPointerException with the message below.
    return Preconditions.checkNotNull(component.provideOkHttpClient(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
