package com.google.cloud.next.di.map;

import android.content.Context;
import com.google.cloud.next.contact.SessionApi;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Every get builds a new QuadaRixLocationRepository, passing the Context first and the SessionApi second.
 * This class caches nothing.
 */
public final class MapRepositoryFactory implements Factory<QuadaRixLocationRepository> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<SessionApi> firestoreDatasourceProvider;

  public MapRepositoryFactory(Provider<Context> applicationContextProvider,
      Provider<SessionApi> firestoreDatasourceProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
  }

  @Override
  public QuadaRixLocationRepository get() {
    return newMapRepositoryImpl(applicationContextProvider.get(), firestoreDatasourceProvider.get());
  }

  public static MapRepositoryFactory create(Provider<Context> applicationContextProvider,
      Provider<SessionApi> firestoreDatasourceProvider) {
    return new MapRepositoryFactory(applicationContextProvider, firestoreDatasourceProvider);
  }

  /**
   * This static path builds from instances the caller already holds. The Context goes straight to
   * QuadaRixLocationRepository.
   */
  public static QuadaRixLocationRepository newMapRepositoryImpl(Context applicationContext,
      SessionApi firestoreDatasource) {
    return new QuadaRixLocationRepository(applicationContext, firestoreDatasource);
  }
}
