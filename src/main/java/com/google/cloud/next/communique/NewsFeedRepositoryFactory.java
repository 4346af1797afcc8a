package com.google.cloud.next.communique;

import com.google.cloud.next.data.source.SessionApi;

/**
 * Every get builds a new NewsFeedRepositoryImpl from the single SessionApi source. This class
 * caches nothing.
 */
public final class NewsFeedRepositoryFactory implements d.d.c_2<NewsFeedRepositoryImpl> {
  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  public NewsFeedRepositoryFactory(f.a.a_2<SessionApi> firestoreDatasourceProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
  }

  @Override
  public NewsFeedRepositoryImpl get() {
    return newNewsFeedRepositoryImpl(firestoreDatasourceProvider.get());
  }

  public static NewsFeedRepositoryFactory create(
      f.a.a_2<SessionApi> firestoreDatasourceProvider) {
    return new NewsFeedRepositoryFactory(firestoreDatasourceProvider);
  }

  /**
   * Builds directly from a ready SessionApi, without any factory instance.
   */
  public static NewsFeedRepositoryImpl newNewsFeedRepositoryImpl(
      SessionApi firestoreDatasource) {
    return new NewsFeedRepositoryImpl(firestoreDatasource);
  }
}
