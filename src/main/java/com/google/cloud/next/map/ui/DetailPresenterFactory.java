/*
 * Builds a MapViewModelImpl from an alert view model provider and a venue data source provider
 * that are held since construction. The constructor and the static create do the same work.
 * Neither one calls a provider, so dependencies are resolved only inside get().
 */
package com.google.cloud.next.map.ui;

import com.google.cloud.next.di.map.VenueDataSource;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DetailPresenterFactory implements Factory<MapViewModelImpl> {
  private final Provider<AlertViewModel> alertViewModelProvider;

  private final Provider<VenueDataSource> venueDataSourceProvider;

  public DetailPresenterFactory(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<VenueDataSource> venueDataSourceProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
    this.venueDataSourceProvider = venueDataSourceProvider;
  }

  @Override
  public MapViewModelImpl get() {
    // Each call makes a new view model and asks each provider exactly once. The alert view model
    // is passed first and the venue source second, in the constructor's parameter order.
    return new MapViewModelImpl(
        alertViewModelProvider.get(), venueDataSourceProvider.get());
  }

  public static DetailPresenterFactory create(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<VenueDataSource> venueDataSourceProvider) {
    return new DetailPresenterFactory(alertViewModelProvider, venueDataSourceProvider);
  }
}
