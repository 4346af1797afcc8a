/*
 * Builds an EventRepositoryImpl from five collaborators: contact service, user preferences,
 * SessionApi, user repository and analytics tracker. The constructor and create only store the
 * providers. Each get asks all five for a value, in that order, and passes them to the static
 * builder, which can also be used directly with instances the caller holds. Nothing is cached
 * here, so whether two gets share collaborators depends on how those providers are bound.
 */
package com.google.cloud.next.data.event.config;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.ContactService;
import com.google.cloud.next.contact.SessionApi;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.user.UserRepository;

public final class EventRepositoryFactory implements Factory<EventRepositoryImpl> {
  private final Provider<ContactService> apiClientProvider;

  private final Provider<UserPreferences> preferencesManagerProvider;

  private final Provider<SessionApi> firestoreDatasourceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsManagerProvider;

  /**
   * Argument order here must match the field order used in get; every parameter type is distinct,
   * so a swap is a compile error.
   */
  public EventRepositoryFactory(Provider<ContactService> apiClientProvider,
      Provider<UserPreferences> preferencesManagerProvider,
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AnalyticsTracker> analyticsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public EventRepositoryImpl get() {
    // Java evaluates these arguments left to right, so if one provider throws, the ones after it
    // are never asked and no repository is built.
    return newEventRepositoryImpl(apiClientProvider.get(), preferencesManagerProvider.get(), firestoreDatasourceProvider.get(), userRepositoryProvider.get(), analyticsManagerProvider.get());
  }

  public static EventRepositoryFactory create(Provider<ContactService> apiClientProvider,
      Provider<UserPreferences> preferencesManagerProvider,
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AnalyticsTracker> analyticsManagerProvider) {
    return new EventRepositoryFactory(apiClientProvider, preferencesManagerProvider, firestoreDatasourceProvider, userRepositoryProvider, analyticsManagerProvider);
  }

  public static EventRepositoryImpl newEventRepositoryImpl(ContactService apiClient,
      UserPreferences preferencesManager, SessionApi firestoreDatasource,
      UserRepository userRepository, AnalyticsTracker analyticsManager) {
    return new EventRepositoryImpl(apiClient, preferencesManager, firestoreDatasource, userRepository, analyticsManager);
  }
}
