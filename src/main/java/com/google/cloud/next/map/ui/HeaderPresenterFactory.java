/*
 * Builds a MapSearchViewModel from an alert view model and an event repository. Both are pulled
 * from their providers only when get() is called. create is a static shortcut that does the same
 * as the constructor.
 */
package com.google.cloud.next.map.ui;

import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class HeaderPresenterFactory implements Factory<MapSearchViewModel> {
  private final Provider<AlertViewModel> alertViewModelProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  public HeaderPresenterFactory(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<EventRepository> eventRepositoryProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
  }

  @Override
  public MapSearchViewModel get() {
    // Every call yields a new MapSearchViewModel and asks each provider once, reading the alert
    // provider first and the event provider second.
    return new MapSearchViewModel(
        alertViewModelProvider.get(), eventRepositoryProvider.get());
  }

  public static HeaderPresenterFactory create(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<EventRepository> eventRepositoryProvider) {
    return new HeaderPresenterFactory(alertViewModelProvider, eventRepositoryProvider);
  }
}
