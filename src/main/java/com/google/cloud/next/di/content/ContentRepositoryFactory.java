package com.google.cloud.next.di.content;

import com.google.cloud.next.data.source.SessionApi;

/**
 * Every get builds a new ContentRepositoryImpl from the single SessionApi source. This class
 * caches nothing.
 */
public final class ContentRepositoryFactory implements d.d.c_2<ContentRepositoryImpl> {
  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  public ContentRepositoryFactory(f.a.a_2<SessionApi> firestoreDatasourceProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
  }

  @Override
  public ContentRepositoryImpl get() {
    return newContentRepositoryImpl(firestoreDatasourceProvider.get());
  }

  public static ContentRepositoryFactory create(
      f.a.a_2<SessionApi> firestoreDatasourceProvider) {
    return new ContentRepositoryFactory(firestoreDatasourceProvider);
  }

  /**
   * Builds directly from a ready SessionApi, without any factory instance.
   */
  public static ContentRepositoryImpl newContentRepositoryImpl(SessionApi firestoreDatasource) {
    return new ContentRepositoryImpl(firestoreDatasource);
  }
}
