package com.google.cloud.next.sessions;

import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.contact.CalendarEventSyncer;
import com.google.cloud.next.data.source.ContactService;
import com.google.cloud.next.data.source.SessionApi;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.user.UserRepository;

/**
 * Every get builds a new ScheduleRepositoryImpl from seven sources, including SessionRepository
 * and EventRepository. This class caches nothing.
 */
public final class ScheduleRepositoryFactory implements d.d.c_2<ScheduleRepositoryImpl> {
  private final f.a.a_2<ContactService> apiClientProvider;

  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  private final f.a.a_2<CalendarEventSyncer> calendarManagerProvider;

  private final f.a.a_2<SessionRepository> sessionRepositoryProvider;

  private final f.a.a_2<UserRepository> userRepositoryProvider;

  private final f.a.a_2<EventRepository> eventRepositoryProvider;

  private final f.a.a_2<UserPreferences> preferencesManagerProvider;

  public ScheduleRepositoryFactory(f.a.a_2<ContactService> apiClientProvider,
      f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<CalendarEventSyncer> calendarManagerProvider,
      f.a.a_2<SessionRepository> sessionRepositoryProvider,
      f.a.a_2<UserRepository> userRepositoryProvider,
      f.a.a_2<EventRepository> eventRepositoryProvider,
      f.a.a_2<UserPreferences> preferencesManagerProvider) {
    this.apiClientProvider = apiClientProvider;
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.calendarManagerProvider = calendarManagerProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public ScheduleRepositoryImpl get() {
    // All seven sources are read on every call, in field order. That order must match
    // newScheduleRepositoryImpl, which takes SessionRepository before UserRepository.
    return newScheduleRepositoryImpl(apiClientProvider.get(), firestoreDatasourceProvider.get(), calendarManagerProvider.get(), sessionRepositoryProvider.get(), userRepositoryProvider.get(), eventRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  /**
   * This only wraps the constructor and adds no checks on the seven sources.
   */
  public static ScheduleRepositoryFactory create(f.a.a_2<ContactService> apiClientProvider,
      f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<CalendarEventSyncer> calendarManagerProvider,
      f.a.a_2<SessionRepository> sessionRepositoryProvider,
      f.a.a_2<UserRepository> userRepositoryProvider,
      f.a.a_2<EventRepository> eventRepositoryProvider,
      f.a.a_2<UserPreferences> preferencesManagerProvider) {
    return new ScheduleRepositoryFactory(apiClientProvider, firestoreDatasourceProvider, calendarManagerProvider, sessionRepositoryProvider, userRepositoryProvider, eventRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * This static path is for callers that already hold all seven instances. The stored fields are
   * not used.
   */
  public static ScheduleRepositoryImpl newScheduleRepositoryImpl(ContactService apiClient,
      SessionApi firestoreDatasource, CalendarEventSyncer calendarManager,
      SessionRepository sessionRepository, UserRepository userRepository,
      EventRepository eventRepository, UserPreferences preferencesManager) {
    return new ScheduleRepositoryImpl(apiClient, firestoreDatasource, calendarManager, sessionRepository, userRepository, eventRepository, preferencesManager);
  }
}
