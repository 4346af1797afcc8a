/*
 * Creates a new SessionsViewModel on every get() call from three providers: an alert view model, a
 * session repository and an analytics tracker.
 */
package com.google.cloud.next.tabs;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SchedulePresenterFactory implements Factory<SessionsViewModel> {

  private final Provider<AlertViewModel> repository;

  private final Provider<SessionRepository> userSession;

  private final Provider<AnalyticsTracker> analytics;

  public SchedulePresenterFactory(Provider<AlertViewModel> repository, Provider<SessionRepository> userSession, Provider<AnalyticsTracker> analytics) {  this.repository = repository;  this.userSession = userSession;  this.analytics = analytics;}

  public static SchedulePresenterFactory create(Provider<AlertViewModel> repository, Provider<SessionRepository> userSession, Provider<AnalyticsTracker> analytics) {  return new SchedulePresenterFactory(repository, userSession, analytics);}

  /**
   * Each call asks every provider again, so the view models share a dependency only if its
   * provider returns the same object each time.
   */
  @Override public SessionsViewModel get() {  SessionsViewModel instance = new SessionsViewModel(repository.get(), userSession.get(), analytics.get());  return instance;}

}
