/*
 * Builds NextRepositoryImpl instances for Dagger from an EventService provider and an
 * ErrorEventBus provider. Each get() pulls both values again and constructs a new repository, so
 * the factory itself caches nothing.
 */
package com.google.cloud.next.contact;

import com.google.cloud.next.result.ErrorEventBus;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ApiClientFactory implements Factory<NextRepositoryImpl> {
  private final Provider<EventService> nextApiProvider;

  private final Provider<ErrorEventBus> eventBusProvider;

  public ApiClientFactory(Provider<EventService> nextApiProvider, Provider<ErrorEventBus> eventBusProvider) {
    this.nextApiProvider = nextApiProvider;
    this.eventBusProvider = eventBusProvider;
  }

  public static ApiClientFactory create(Provider<EventService> nextApiProvider,
      Provider<ErrorEventBus> eventBusProvider) {
    return new ApiClientFactory(nextApiProvider, eventBusProvider);
  }



  /**
   * Static path for callers that already hold both dependencies; it skips the stored providers
   * entirely.
   */
  public static NextRepositoryImpl newApiClientImpl(EventService nextApi, ErrorEventBus eventBus) {  return new NextRepositoryImpl(nextApi, eventBus);}

  @Override
  public NextRepositoryImpl get() {
    return new NextRepositoryImpl(nextApiProvider.get(), eventBusProvider.get());
  }

}
