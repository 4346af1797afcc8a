/*
 * Builds a MapConfigViewModel from an alert view model and an event repository, both held as
 * providers. Nothing is resolved at construction or in create, only in get().
 */
package com.google.cloud.next.map.ui;

import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SearchPresenterFactory implements Factory<MapConfigViewModel> {
  private final Provider<AlertViewModel> alertViewModelProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  public SearchPresenterFactory(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<EventRepository> eventRepositoryProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
  }

  @Override
  public MapConfigViewModel get() {
    // Each call constructs a new MapConfigViewModel and reads each provider once. The order
    // follows the constructor: alert view model first, then event repository.
    return new MapConfigViewModel(
        alertViewModelProvider.get(), eventRepositoryProvider.get());
  }

  public static SearchPresenterFactory create(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<EventRepository> eventRepositoryProvider) {
    return new SearchPresenterFactory(alertViewModelProvider, eventRepositoryProvider);
  }
}
