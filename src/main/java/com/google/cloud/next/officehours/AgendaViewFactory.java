/*
 * Supplies OfficeHoursTimeViewModelImpl instances on demand. The constructor or the static create
 * captures five providers. Each get() call resolves them and passes the results straight into a
 * new view model. The providers are stored unchanged, so the factory keeps no other state.
 */
package com.google.cloud.next.officehours;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.user.UserRepository;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds an OfficeHoursTimeViewModelImpl from an alert view model, the session API, the event and user
 * repositories, and the analytics tracker.
 */
public final class AgendaViewFactory implements Factory<OfficeHoursTimeViewModelImpl> {
  private final Provider<AlertViewModel> alertViewModelProvider;

  private final Provider<SessionApi> sessionApiProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  /**
   * Stores the five providers as given, in the same order that get() later reads them. No null
   * checks are made here.
   */
  public AgendaViewFactory(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<SessionApi> sessionApiProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
    this.sessionApiProvider = sessionApiProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public OfficeHoursTimeViewModelImpl get() {
    // Providers are read left to right on every call. If one throws, the exception propagates, the
    // later providers are never consulted and no view model is returned.
    return new OfficeHoursTimeViewModelImpl(
        alertViewModelProvider.get(),
        sessionApiProvider.get(),
        eventRepositoryProvider.get(),
        userRepositoryProvider.get(),
        analyticsTrackerProvider.get());
  }

  /**
   * Same as the constructor and adds no checks. A null provider is accepted here and fails only
   * when get() dereferences it.
   */
  public static AgendaViewFactory create(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<SessionApi> sessionApiProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new AgendaViewFactory(
        alertViewModelProvider,
        sessionApiProvider,
        eventRepositoryProvider,
        userRepositoryProvider,
        analyticsTrackerProvider);
  }
}
