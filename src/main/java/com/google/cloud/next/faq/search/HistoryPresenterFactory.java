/*
 * Supplies FaqSearchViewModel instances, each built on demand from five providers covering alerts,
 * experience content, user data, event configuration and analytics. Each get() call yields a new
 * view model, and the factory holds nothing but the providers between calls.
 */
package com.google.cloud.next.faq.search;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.di.content.ExperienceRepository;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HistoryPresenterFactory implements Factory<FaqSearchViewModel> {

  private final Provider<AlertViewModel> repository;

  private final Provider<ExperienceRepository> eventSource;

  private final Provider<UserRepository> userSession;

  private final Provider<EventRepository> scheduleStore;

  private final Provider<AnalyticsTracker> analytics;

  public HistoryPresenterFactory(Provider<AlertViewModel> repository, Provider<ExperienceRepository> eventSource, Provider<UserRepository> userSession, Provider<EventRepository> scheduleStore, Provider<AnalyticsTracker> analytics) {  this.repository = repository;  this.eventSource = eventSource;  this.userSession = userSession;  this.scheduleStore = scheduleStore;  this.analytics = analytics;}

  public static HistoryPresenterFactory create(Provider<AlertViewModel> repository, Provider<ExperienceRepository> eventSource, Provider<UserRepository> userSession, Provider<EventRepository> scheduleStore, Provider<AnalyticsTracker> analytics) {  return new HistoryPresenterFactory(repository, eventSource, userSession, scheduleStore, analytics);}

  /**
   * Java evaluates the arguments left to right, so the providers are asked in field order, alert
   * first and analytics last. An exception from one provider stops construction before the later
   * providers are called.
   */
  @Override public FaqSearchViewModel get() {  FaqSearchViewModel instance = new FaqSearchViewModel(repository.get(), eventSource.get(), userSession.get(), scheduleStore.get(), analytics.get());  return instance;}

}
