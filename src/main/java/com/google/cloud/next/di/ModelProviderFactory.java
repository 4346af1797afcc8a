package com.google.cloud.next.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Turns h.x into k.n.b_2 via AppModule.provideRetrofitBuilder; TProviderFactory then consumes that
 * k.n.b_2.
 */
public final class ModelProviderFactory implements Factory<k.n.b_2> {
  private final AppModule component;

  private final Provider<h.x> factoryProvider;

  public ModelProviderFactory(AppModule component, Provider<h.x> factoryProvider) {
    this.component = component;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public k.n.b_2 get() {
    // The h.x dependency is fetched again on each call; nothing is cached here.
    return provideModel(component, factoryProvider.get());
  }

  public static ModelProviderFactory create(AppModule component,
      Provider<h.x> factoryProvider) {
    return new ModelProviderFactory(component, factoryProvider);
  }

  public static k.n.b_2 provideModel(AppModule component, h.x factory) {
    // A null from provideRetrofitBuilder fails as NullPointerException rather than propagating.
    return Preconditions.checkNotNull(component.provideRetrofitBuilder(factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
