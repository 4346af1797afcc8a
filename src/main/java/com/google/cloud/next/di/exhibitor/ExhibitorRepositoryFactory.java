/*
 * Supplies SponsorRepository instances: get resolves SessionApi from the stored provider at call
 * time and passes it to the static builder, which can also be called directly with a SessionApi
 * already in hand.
 */
package com.google.cloud.next.di.exhibitor;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.google.cloud.next.contact.SessionApi;

/**
 * Every get builds a new SponsorRepository from the single SessionApi source. This class
 * caches nothing.
 */
public final class ExhibitorRepositoryFactory implements Factory<SponsorRepository> {
  private final Provider<SessionApi> firestoreDatasourceProvider;

  public ExhibitorRepositoryFactory(Provider<SessionApi> firestoreDatasourceProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
  }

  @Override
  public SponsorRepository get() {
    return newExhibitorRepositoryImpl(firestoreDatasourceProvider.get());
  }

  /**
   * Like the constructor, create only stores the provider, so a failing provider shows up at the
   * first get, not here.
   */
  public static ExhibitorRepositoryFactory create(
      Provider<SessionApi> firestoreDatasourceProvider) {
    return new ExhibitorRepositoryFactory(firestoreDatasourceProvider);
  }

  public static SponsorRepository newExhibitorRepositoryImpl(SessionApi firestoreDatasource) {
    return new SponsorRepository(firestoreDatasource);
  }
}
