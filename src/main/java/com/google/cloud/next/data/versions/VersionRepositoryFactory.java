/*
 * Builds VersionCheckerImpl objects for Dagger by combining a SessionApi and a UserPreferences
 * taken from providers. Every get() resolves both providers again and constructs a new checker, so
 * any sharing depends on the providers' scope.
 */
package com.google.cloud.next.data.versions;

import com.google.cloud.next.contact.SessionApi;
import com.google.cloud.next.contact.UserPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class VersionRepositoryFactory implements Factory<VersionCheckerImpl> {
  /**
   * Supplies the SessionApi that is passed as the checker's first constructor argument.
   */
  private final Provider<SessionApi> firestoreDatasourceProvider;

  private final Provider<UserPreferences> preferencesManagerProvider;

  public VersionRepositoryFactory(Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserPreferences> preferencesManagerProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static VersionRepositoryFactory create(Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserPreferences> preferencesManagerProvider) {
    return new VersionRepositoryFactory(firestoreDatasourceProvider, preferencesManagerProvider);
  }



  /**
   * Builds a checker from given values and skips the providers; the order is SessionApi, then
   * UserPreferences.
   */
  public static VersionCheckerImpl newVersionRepositoryImpl(SessionApi firestoreDatasource, UserPreferences preferencesManager) {  return new VersionCheckerImpl(firestoreDatasource, preferencesManager);}

  @Override
  public VersionCheckerImpl get() {
    return new VersionCheckerImpl(firestoreDatasourceProvider.get(), preferencesManagerProvider.get());
  }

}
