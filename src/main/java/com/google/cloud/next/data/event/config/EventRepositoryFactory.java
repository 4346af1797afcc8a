package com.google.cloud.next.data.event.config;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.data.source.ContactService;
import com.google.cloud.next.data.source.SessionApi;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.user.UserRepository;

/**
 * Every get builds a new EventRepositoryImpl. Each of the five sources is read once per call, and
 * nothing is cached.
 */
public final class EventRepositoryFactory implements d.d.c_2<EventRepositoryImpl> {
  private final f.a.a_2<ContactService> apiClientProvider;

  private final f.a.a_2<UserPreferences> preferencesManagerProvider;

  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  private final f.a.a_2<UserRepository> userRepositoryProvider;

  private final f.a.a_2<AnalyticsTracker> analyticsManagerProvider;

  public EventRepositoryFactory(f.a.a_2<ContactService> apiClientProvider,
      f.a.a_2<UserPreferences> preferencesManagerProvider,
      f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<UserRepository> userRepositoryProvider,
      f.a.a_2<AnalyticsTracker> analyticsManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public EventRepositoryImpl get() {
    // The argument order is apiClient, preferences, datasource, userRepository, analytics. It must
    // match the parameters of newEventRepositoryImpl.
    return newEventRepositoryImpl(apiClientProvider.get(), preferencesManagerProvider.get(), firestoreDatasourceProvider.get(), userRepositoryProvider.get(), analyticsManagerProvider.get());
  }

  public static EventRepositoryFactory create(f.a.a_2<ContactService> apiClientProvider,
      f.a.a_2<UserPreferences> preferencesManagerProvider,
      f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<UserRepository> userRepositoryProvider,
      f.a.a_2<AnalyticsTracker> analyticsManagerProvider) {
    return new EventRepositoryFactory(apiClientProvider, preferencesManagerProvider, firestoreDatasourceProvider, userRepositoryProvider, analyticsManagerProvider);
  }

  /**
   * This static path is for callers that already hold all five instances. The stored fields are
   * not consulted.
   */
  public static EventRepositoryImpl newEventRepositoryImpl(ContactService apiClient,
      UserPreferences preferencesManager, SessionApi firestoreDatasource,
      UserRepository userRepository, AnalyticsTracker analyticsManager) {
    return new EventRepositoryImpl(apiClient, preferencesManager, firestoreDatasource, userRepository, analyticsManager);
  }
}
