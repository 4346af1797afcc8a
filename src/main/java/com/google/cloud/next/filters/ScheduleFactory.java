/*
 * Builds a SessionFilterPresenter from six dependencies: an AlertViewModel, a SessionRepository,
 * an EventRepository, a UserRepository, a search result source of UserSessionData and an
 * AnalyticsTracker. The constructor and create store the providers without resolving them. get()
 * resolves all six and passes them by position to a new presenter on every call.
 */
package com.google.cloud.next.filters;

import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.user.UserRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ScheduleFactory
    implements Factory<SessionFilterPresenter> {
  private final Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider;

  private final Provider<SessionRepository> sessionsProvider;

  /**
   * Supplies the EventRepository, which the presenter takes as its third argument.
   */
  private final Provider<com.google.cloud.next.data.event.config.EventRepository> bookmarksProvider;

  private final Provider<UserRepository> configProvider;

  /**
   * Supplies the search source over UserSessionData, which is passed fifth.
   */
  private final Provider<com.google.cloud.next.search3.SearchResultSource<
          com.google.cloud.next.schedule.UserSessionData>>
      speakersProvider;

  private final Provider<com.google.cloud.next.analytics.AnalyticsTracker> analyticsProvider;

  public ScheduleFactory(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<SessionRepository> sessionsProvider,
      Provider<com.google.cloud.next.data.event.config.EventRepository> bookmarksProvider,
      Provider<UserRepository> configProvider,
      Provider<com.google.cloud.next.search3.SearchResultSource<com.google.cloud.next.schedule.UserSessionData>> speakersProvider,
      Provider<com.google.cloud.next.analytics.AnalyticsTracker> analyticsProvider) {
    this.dataProvider = dataProvider;
    this.sessionsProvider = sessionsProvider;
    this.bookmarksProvider = bookmarksProvider;
    this.configProvider = configProvider;
    this.speakersProvider = speakersProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SessionFilterPresenter get() {
    // Providers resolve left to right, dataProvider first and analyticsProvider last. A provider
    // that throws stops construction and the exception reaches the caller. SessionRepository sits
    // second and UserRepository fourth, so the two repositories must not be swapped.
    return new SessionFilterPresenter(
        dataProvider.get(),
        sessionsProvider.get(),
        bookmarksProvider.get(),
        configProvider.get(),
        speakersProvider.get(),
        analyticsProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same six providers.
   */
  public static ScheduleFactory create(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<SessionRepository> sessionsProvider,
      Provider<com.google.cloud.next.data.event.config.EventRepository> bookmarksProvider,
      Provider<UserRepository> configProvider,
      Provider<com.google.cloud.next.search3.SearchResultSource<com.google.cloud.next.schedule.UserSessionData>> speakersProvider,
      Provider<com.google.cloud.next.analytics.AnalyticsTracker> analyticsProvider) {
    return new ScheduleFactory(
        dataProvider,
        sessionsProvider,
        bookmarksProvider,
        configProvider,
        speakersProvider,
        analyticsProvider);
  }
}
