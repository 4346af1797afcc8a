/*
 * Builds a ScheduleRepositoryImpl from seven collaborators: the contact service, SessionApi,
 * calendar syncer, user repository and user preferences, plus two other repositories,
 * SessionRepository and EventRepository. The constructor and create only store the providers. Each
 * get asks all seven for one value, in field order, and passes them to the static builder, which
 * also serves callers that already hold the instances. Nothing is cached, so whether two schedule
 * repositories share a session or event repository is decided by how those providers are bound.
 */
package com.google.cloud.next.sessions;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.contact.CalendarEventSyncer;
import com.google.cloud.next.contact.ContactService;
import com.google.cloud.next.contact.SessionApi;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.user.UserRepository;

public final class ScheduleRepositoryFactory implements Factory<ScheduleRepositoryImpl> {
  private final Provider<ContactService> apiClientProvider;

  private final Provider<SessionApi> firestoreDatasourceProvider;

  private final Provider<CalendarEventSyncer> calendarManagerProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<UserPreferences> preferencesManagerProvider;

  /**
   * The seven parameter types are all distinct, so a misordered argument fails to compile instead
   * of wiring the wrong provider into a field.
   */
  public ScheduleRepositoryFactory(Provider<ContactService> apiClientProvider,
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<CalendarEventSyncer> calendarManagerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<UserPreferences> preferencesManagerProvider) {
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
    // Arguments are evaluated left to right. For example, if the calendar syncer provider throws,
    // the session, user, event and preferences providers are never asked and no repository is
    // built.
    return newScheduleRepositoryImpl(apiClientProvider.get(), firestoreDatasourceProvider.get(), calendarManagerProvider.get(), sessionRepositoryProvider.get(), userRepositoryProvider.get(), eventRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  public static ScheduleRepositoryFactory create(Provider<ContactService> apiClientProvider,
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<CalendarEventSyncer> calendarManagerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<UserPreferences> preferencesManagerProvider) {
    return new ScheduleRepositoryFactory(apiClientProvider, firestoreDatasourceProvider, calendarManagerProvider, sessionRepositoryProvider, userRepositoryProvider, eventRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * Takes the instances in the same order that get supplies them and forwards them unchanged to
   * the ScheduleRepositoryImpl constructor.
   */
  public static ScheduleRepositoryImpl newScheduleRepositoryImpl(ContactService apiClient,
      SessionApi firestoreDatasource, CalendarEventSyncer calendarManager,
      SessionRepository sessionRepository, UserRepository userRepository,
      EventRepository eventRepository, UserPreferences preferencesManager) {
    return new ScheduleRepositoryImpl(apiClient, firestoreDatasource, calendarManager, sessionRepository, userRepository, eventRepository, preferencesManager);
  }
}
