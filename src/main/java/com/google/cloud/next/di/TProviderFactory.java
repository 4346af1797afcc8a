package com.google.cloud.next.di;

import retrofit2.Retrofit;
import com.google.cloud.next.contact.EventService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies EventService by handing a Retrofit.Builder to AppModule.provideNextApi; ModelProviderFactory
 * produces that same Retrofit.Builder type.
 */
public final class TProviderFactory implements Factory<EventService> {
  private final AppModule component;

  private final Provider<Retrofit.Builder> factoryProvider;

  public TProviderFactory(AppModule component, Provider<Retrofit.Builder> factoryProvider) {
    this.component = component;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EventService get() {
    // factoryProvider.get() runs on every get(), so whether Retrofit.Builder is shared depends on that
    // provider's scope.
    return provideRepository(component, factoryProvider.get());
  }

  public static TProviderFactory create(AppModule component,
      Provider<Retrofit.Builder> factoryProvider) {
    return new TProviderFactory(component, factoryProvider);
  }

  public static EventService provideRepository(AppModule component, Retrofit.Builder factory) {
    // A null from provideNextApi throws NullPointerException here instead of leaking a null
    // EventService.
    return Preconditions.checkNotNull(component.provideNextApi(factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
