/*
 * Builds a NewsFeedRepositoryImpl from one SessionApi source. get fetches the source from the
 * stored provider on each call and passes it to the static builder, which can also be used
 * directly. create is a static alternative to the constructor and returns a new factory each time.
 */
package com.google.cloud.next.communique;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.google.cloud.next.contact.SessionApi;

public final class NewsFeedRepositoryFactory implements Factory<NewsFeedRepositoryImpl> {
  private final Provider<SessionApi> firestoreDatasourceProvider;

  public NewsFeedRepositoryFactory(Provider<SessionApi> firestoreDatasourceProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
  }

  @Override
  public NewsFeedRepositoryImpl get() {
    return newNewsFeedRepositoryImpl(firestoreDatasourceProvider.get());
  }

  public static NewsFeedRepositoryFactory create(
      Provider<SessionApi> firestoreDatasourceProvider) {
    return new NewsFeedRepositoryFactory(firestoreDatasourceProvider);
  }

  public static NewsFeedRepositoryImpl newNewsFeedRepositoryImpl(
      SessionApi firestoreDatasource) {
    return new NewsFeedRepositoryImpl(firestoreDatasource);
  }
}
