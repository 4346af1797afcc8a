package com.google.cloud.next.sessions;

import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.data.source.SessionApi;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.user.UserRepository;

/**
 * Every get builds a new SessionRepositoryImpl from four sources, EventRepository among them. This
 * class caches nothing.
 */
public final class SessionRepositoryFactory implements d.d.c_2<SessionRepositoryImpl> {
  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  private final f.a.a_2<UserRepository> userRepositoryProvider;

  private final f.a.a_2<EventRepository> eventRepositoryProvider;

  private final f.a.a_2<UserPreferences> preferencesManagerProvider;

  public SessionRepositoryFactory(f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<UserRepository> userRepositoryProvider,
      f.a.a_2<EventRepository> eventRepositoryProvider,
      f.a.a_2<UserPreferences> preferencesManagerProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public SessionRepositoryImpl get() {
    // The arguments go in parameter order: datasource, userRepository, eventRepository,
    // preferences. All four sources are read on each call.
    return newSessionRepositoryImpl(firestoreDatasourceProvider.get(), userRepositoryProvider.get(), eventRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  /**
   * This only wraps the constructor and adds no checks on the four sources.
   */
  public static SessionRepositoryFactory create(
      f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<UserRepository> userRepositoryProvider,
      f.a.a_2<EventRepository> eventRepositoryProvider,
      f.a.a_2<UserPreferences> preferencesManagerProvider) {
    return new SessionRepositoryFactory(firestoreDatasourceProvider, userRepositoryProvider, eventRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * This static path builds from instances the caller already holds. The stored fields are not
   * used.
   */
  public static SessionRepositoryImpl newSessionRepositoryImpl(SessionApi firestoreDatasource,
      UserRepository userRepository, EventRepository eventRepository,
      UserPreferences preferencesManager) {
    return new SessionRepositoryImpl(firestoreDatasource, userRepository, eventRepository, preferencesManager);
  }
}
