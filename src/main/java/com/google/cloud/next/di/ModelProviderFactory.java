package com.google.cloud.next.di;

import retrofit2.Retrofit;
import okhttp3.OkHttpClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Turns OkHttpClient into Retrofit.Builder via AppModule.provideRetrofitBuilder; TProviderFactory then consumes that
 * Retrofit.Builder.
 */
public final class ModelProviderFactory implements Factory<Retrofit.Builder> {
  private final AppModule component;

  private final Provider<OkHttpClient> factoryProvider;

  public ModelProviderFactory(AppModule component, Provider<OkHttpClient> factoryProvider) {
    this.component = component;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // The OkHttpClient dependency is fetched again on each call; nothing is cached here.
    return provideModel(component, factoryProvider.get());
  }

  public static ModelProviderFactory create(AppModule component,
      Provider<OkHttpClient> factoryProvider) {
    return new ModelProviderFactory(component, factoryProvider);
  }

  public static Retrofit.Builder provideModel(AppModule component, OkHttpClient factory) {
    // A null from provideRetrofitBuilder fails as NullPointerException rather than propagating.
    return Preconditions.checkNotNull(component.provideRetrofitBuilder(factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
