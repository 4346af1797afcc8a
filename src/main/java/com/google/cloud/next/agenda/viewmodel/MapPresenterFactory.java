/*
 * Builds a fresh AgendaViewModel on every get() call from four injected providers: an alert view
 * model, a session API, a UserSessionData search source and an analytics tracker. Nothing is
 * cached here, so whether two view models share a dependency depends only on what each provider
 * returns.
 */
package com.google.cloud.next.agenda.viewmodel;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.search3.SearchResultSource;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.schedule.UserSessionData;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MapPresenterFactory implements Factory<AgendaViewModel> {

  private final Provider<AlertViewModel> repository;

  private final Provider<SessionApi> sessionStore;

  private final Provider<SearchResultSource<UserSessionData>> mapStore;

  private final Provider<AnalyticsTracker> analytics;

  public MapPresenterFactory(Provider<AlertViewModel> repository, Provider<SessionApi> sessionStore, Provider<SearchResultSource<UserSessionData>> mapStore, Provider<AnalyticsTracker> analytics) {  this.repository = repository;  this.sessionStore = sessionStore;  this.mapStore = mapStore;  this.analytics = analytics;}

  /**
   * Static entry point equivalent to the constructor. No argument is checked, so a null provider
   * only surfaces as a NullPointerException when get() runs.
   */
  public static MapPresenterFactory create(Provider<AlertViewModel> repository, Provider<SessionApi> sessionStore, Provider<SearchResultSource<UserSessionData>> mapStore, Provider<AnalyticsTracker> analytics) {  return new MapPresenterFactory(repository, sessionStore, mapStore, analytics);}

  @Override public AgendaViewModel get() {  AgendaViewModel instance = new AgendaViewModel(repository.get(), sessionStore.get(), mapStore.get(), analytics.get());  return instance;}

}
