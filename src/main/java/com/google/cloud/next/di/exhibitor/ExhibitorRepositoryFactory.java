package com.google.cloud.next.di.exhibitor;

import com.google.cloud.next.data.source.SessionApi;

/**
 * Every get builds a new ExhibitorRepositoryImpl from the single SessionApi source. This class
 * caches nothing.
 */
public final class ExhibitorRepositoryFactory implements d.d.c_2<ExhibitorRepositoryImpl> {
  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  public ExhibitorRepositoryFactory(f.a.a_2<SessionApi> firestoreDatasourceProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
  }

  @Override
  public ExhibitorRepositoryImpl get() {
    return newExhibitorRepositoryImpl(firestoreDatasourceProvider.get());
  }

  public static ExhibitorRepositoryFactory create(
      f.a.a_2<SessionApi> firestoreDatasourceProvider) {
    return new ExhibitorRepositoryFactory(firestoreDatasourceProvider);
  }

  /**
   * Builds directly from a ready SessionApi, without any factory instance.
   */
  public static ExhibitorRepositoryImpl newExhibitorRepositoryImpl(SessionApi firestoreDatasource) {
    return new ExhibitorRepositoryImpl(firestoreDatasource);
  }
}
