/*
 * Builds SurveyViewModelImpl instances on each get() from five providers: alerts, a survey
 * repository, a session API, a session repository and analytics. Providers are held unchanged and
 * resolved only when a view model is requested, so the factory itself keeps no state between
 * calls.
 */
package com.google.cloud.next.survey.ui;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.sessions.SurveyRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DashboardPresenterFactory implements Factory<SurveyViewModelImpl> {

  private final Provider<AlertViewModel> repository;

  private final Provider<SurveyRepository> config;

  private final Provider<SessionApi> sessionStore;

  private final Provider<SessionRepository> userSession;

  private final Provider<AnalyticsTracker> analytics;

  public DashboardPresenterFactory(Provider<AlertViewModel> repository, Provider<SurveyRepository> config, Provider<SessionApi> sessionStore, Provider<SessionRepository> userSession, Provider<AnalyticsTracker> analytics) {  this.repository = repository;  this.config = config;  this.sessionStore = sessionStore;  this.userSession = userSession;  this.analytics = analytics;}

  public static DashboardPresenterFactory create(Provider<AlertViewModel> repository, Provider<SurveyRepository> config, Provider<SessionApi> sessionStore, Provider<SessionRepository> userSession, Provider<AnalyticsTracker> analytics) {  return new DashboardPresenterFactory(repository, config, sessionStore, userSession, analytics);}

  /**
   * The arguments resolve left to right, so the survey repository is requested before both session
   * sources. A failing provider aborts construction and skips the ones after it.
   */
  @Override public SurveyViewModelImpl get() {  SurveyViewModelImpl instance = new SurveyViewModelImpl(repository.get(), config.get(), sessionStore.get(), userSession.get(), analytics.get());  return instance;}

}
