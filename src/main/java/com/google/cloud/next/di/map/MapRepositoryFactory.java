package com.google.cloud.next.di.map;

import android.content.Context;
import com.google.cloud.next.data.source.SessionApi;

/**
 * Every get builds a new MapRepositoryImpl, passing the Context first and the SessionApi second.
 * This class caches nothing.
 */
public final class MapRepositoryFactory implements d.d.c_2<MapRepositoryImpl> {
  private final f.a.a_2<Context> applicationContextProvider;

  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  public MapRepositoryFactory(f.a.a_2<Context> applicationContextProvider,
      f.a.a_2<SessionApi> firestoreDatasourceProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
  }

  @Override
  public MapRepositoryImpl get() {
    return newMapRepositoryImpl(applicationContextProvider.get(), firestoreDatasourceProvider.get());
  }

  public static MapRepositoryFactory create(f.a.a_2<Context> applicationContextProvider,
      f.a.a_2<SessionApi> firestoreDatasourceProvider) {
    return new MapRepositoryFactory(applicationContextProvider, firestoreDatasourceProvider);
  }

  /**
   * This static path builds from instances the caller already holds. The Context goes straight to
   * MapRepositoryImpl.
   */
  public static MapRepositoryImpl newMapRepositoryImpl(Context applicationContext,
      SessionApi firestoreDatasource) {
    return new MapRepositoryImpl(applicationContext, firestoreDatasource);
  }
}
