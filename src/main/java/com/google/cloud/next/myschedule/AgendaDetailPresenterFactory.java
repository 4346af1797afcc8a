/*
 * Produces a new MyScheduleViewModel2 per get() call, pulling one value each from providers of an
 * alert view model, a session API, an event repository and an analytics tracker. The factory holds
 * only the providers, so it keeps no state between calls.
 */
package com.google.cloud.next.myschedule;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AgendaDetailPresenterFactory implements Factory<MyScheduleViewModel2> {

  private final Provider<AlertViewModel> repository;

  private final Provider<SessionApi> config;

  private final Provider<EventRepository> scheduleStore;

  private final Provider<AnalyticsTracker> analytics;

  public AgendaDetailPresenterFactory(Provider<AlertViewModel> repository, Provider<SessionApi> config, Provider<EventRepository> scheduleStore, Provider<AnalyticsTracker> analytics) {  this.repository = repository;  this.config = config;  this.scheduleStore = scheduleStore;  this.analytics = analytics;}

  public static AgendaDetailPresenterFactory create(Provider<AlertViewModel> repository, Provider<SessionApi> config, Provider<EventRepository> scheduleStore, Provider<AnalyticsTracker> analytics) {  return new AgendaDetailPresenterFactory(repository, config, scheduleStore, analytics);}

  /**
   * Nothing is reused from earlier calls: two get() calls invoke each provider twice and return
   * two distinct view model objects.
   */
  @Override public MyScheduleViewModel2 get() {  MyScheduleViewModel2 instance = new MyScheduleViewModel2(repository.get(), config.get(), scheduleStore.get(), analytics.get());  return instance;}

}
