/*
 * Builds a MapViewModel from an alert view model, a venue data source and an event repository.
 * Each one is read from a provider stored at construction. No provider is touched until get()
 * runs, so creating the factory never resolves a dependency.
 */
package com.google.cloud.next.map.ui;

import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.di.map.VenueDataSource;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FilterPresenterFactory implements Factory<MapViewModel> {
  private final Provider<AlertViewModel> alertViewModelProvider;

  private final Provider<VenueDataSource> venueDataSourceProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  public FilterPresenterFactory(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<VenueDataSource> venueDataSourceProvider,
      Provider<EventRepository> eventRepositoryProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
    this.venueDataSourceProvider = venueDataSourceProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
  }

  @Override
  public MapViewModel get() {
    // Returns a fresh MapViewModel on every call, with arguments in the order alert, venue, event.
    // Any change to the view model's parameter order must be mirrored here.
    return new MapViewModel(
        alertViewModelProvider.get(),
        venueDataSourceProvider.get(),
        eventRepositoryProvider.get());
  }

  public static FilterPresenterFactory create(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<VenueDataSource> venueDataSourceProvider,
      Provider<EventRepository> eventRepositoryProvider) {
    return new FilterPresenterFactory(
        alertViewModelProvider, venueDataSourceProvider, eventRepositoryProvider);
  }
}
