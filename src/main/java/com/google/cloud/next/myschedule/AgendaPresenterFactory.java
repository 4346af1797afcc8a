/*
 * Assembles a MyScheduleViewModel from eight providers, including an Android Intent, a Wi-Fi
 * connector and user preferences alongside the session, user, event, alert and analytics sources.
 * The providers are stored at construction and resolved only inside get(), so a provider that
 * cannot supply a value causes a failure only once a view model is requested.
 */
package com.google.cloud.next.myschedule;

import android.content.Intent;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.contact.WifiConnector;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AgendaPresenterFactory implements Factory<MyScheduleViewModel> {

  private final Provider<AlertViewModel> repository;

  private final Provider<SessionApi> sessionStore;

  private final Provider<UserRepository> userSession;

  private final Provider<EventRepository> agendaStore;

  /**
   * The Intent is resolved afresh from its provider on each get(). Each view model therefore
   * receives whatever Intent the provider returns at that moment, rather than one captured when
   * the factory was built.
   */
  private final Provider<Intent> intent;

  private final Provider<WifiConnector> settings;

  private final Provider<UserPreferences> permissions;

  private final Provider<AnalyticsTracker> analytics;

  public AgendaPresenterFactory(Provider<AlertViewModel> repository, Provider<SessionApi> sessionStore, Provider<UserRepository> userSession, Provider<EventRepository> agendaStore, Provider<Intent> intent, Provider<WifiConnector> settings, Provider<UserPreferences> permissions, Provider<AnalyticsTracker> analytics) {  this.repository = repository;  this.sessionStore = sessionStore;  this.userSession = userSession;  this.agendaStore = agendaStore;  this.intent = intent;  this.settings = settings;  this.permissions = permissions;  this.analytics = analytics;}

  public static AgendaPresenterFactory create(Provider<AlertViewModel> repository, Provider<SessionApi> sessionStore, Provider<UserRepository> userSession, Provider<EventRepository> agendaStore, Provider<Intent> intent, Provider<WifiConnector> settings, Provider<UserPreferences> permissions, Provider<AnalyticsTracker> analytics) {  return new AgendaPresenterFactory(repository, sessionStore, userSession, agendaStore, intent, settings, permissions, analytics);}

  /**
   * Providers are invoked left to right in parameter order, from the alert view model through to
   * analytics.
   */
  @Override public MyScheduleViewModel get() {  MyScheduleViewModel instance = new MyScheduleViewModel(repository.get(), sessionStore.get(), userSession.get(), agendaStore.get(), intent.get(), settings.get(), permissions.get(), analytics.get());  return instance;}

}
