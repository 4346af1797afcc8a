/*
 * Builds a SessionRepositoryImpl from a SessionApi source, the user repository, the event
 * repository and user preferences. get asks the four stored providers for one value each, in that
 * order, and hands them to the static builder. create and the constructor only store providers, so
 * no dependency is resolved until get.
 */
package com.google.cloud.next.sessions;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.contact.SessionApi;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.user.UserRepository;

public final class SessionRepositoryFactory implements Factory<SessionRepositoryImpl> {
  private final Provider<SessionApi> firestoreDatasourceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<UserPreferences> preferencesManagerProvider;

  /**
   * Each of the four parameter types differs, so the compiler rejects arguments given in the wrong
   * order.
   */
  public SessionRepositoryFactory(Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<UserPreferences> preferencesManagerProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public SessionRepositoryImpl get() {
    // Left-to-right evaluation means a throwing provider stops the chain: if the user repository
    // provider fails, the event repository and preferences providers are not asked.
    return newSessionRepositoryImpl(firestoreDatasourceProvider.get(), userRepositoryProvider.get(), eventRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  public static SessionRepositoryFactory create(
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<UserPreferences> preferencesManagerProvider) {
    return new SessionRepositoryFactory(firestoreDatasourceProvider, userRepositoryProvider, eventRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * Usable without a factory when the caller already holds all four instances.
   */
  public static SessionRepositoryImpl newSessionRepositoryImpl(SessionApi firestoreDatasource,
      UserRepository userRepository, EventRepository eventRepository,
      UserPreferences preferencesManager) {
    return new SessionRepositoryImpl(firestoreDatasource, userRepository, eventRepository, preferencesManager);
  }
}
