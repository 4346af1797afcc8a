package com.google.cloud.next.di;

import com.google.cloud.next.contact.EventService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies EventService by handing a k.n.b_2 to AppModule.provideNextApi; ModelProviderFactory
 * produces that same k.n.b_2 type.
 */
public final class TProviderFactory implements Factory<EventService> {
  private final AppModule component;

  private final Provider<k.n.b_2> factoryProvider;

  public TProviderFactory(AppModule component, Provider<k.n.b_2> factoryProvider) {
    this.component = component;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EventService get() {
    // factoryProvider.get() runs on every get(), so whether k.n.b_2 is shared depends on that
    // provider's scope.
    return provideRepository(component, factoryProvider.get());
  }

  public static TProviderFactory create(AppModule component,
      Provider<k.n.b_2> factoryProvider) {
    return new TProviderFactory(component, factoryProvider);
  }

  public static EventService provideRepository(AppModule component, k.n.b_2 factory) {
    // A null from provideNextApi throws NullPointerException here instead of leaking a null
    // EventService.
    return Preconditions.checkNotNull(component.provideNextApi(factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
