/*
 * Provides ExperienceRepositoryImpl instances: get resolves SessionApi through the stored provider
 * at call time and hands it to the static builder. Callers that already hold a SessionApi can use
 * that builder without a factory.
 */
package com.google.cloud.next.di.content;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.google.cloud.next.contact.SessionApi;

/**
 * Every get builds a new ExperienceRepositoryImpl from the single SessionApi source. This class
 * caches nothing.
 */
public final class ContentRepositoryFactory implements Factory<ExperienceRepositoryImpl> {
  private final Provider<SessionApi> firestoreDatasourceProvider;

  public ContentRepositoryFactory(Provider<SessionApi> firestoreDatasourceProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
  }

  @Override
  public ExperienceRepositoryImpl get() {
    return newContentRepositoryImpl(firestoreDatasourceProvider.get());
  }

  /**
   * create returns a new factory per call, and neither it nor the constructor asks the provider
   * for anything.
   */
  public static ContentRepositoryFactory create(
      Provider<SessionApi> firestoreDatasourceProvider) {
    return new ContentRepositoryFactory(firestoreDatasourceProvider);
  }

  public static ExperienceRepositoryImpl newContentRepositoryImpl(SessionApi firestoreDatasource) {
    return new ExperienceRepositoryImpl(firestoreDatasource);
  }
}
