/*
 * Supplies SponsorSearchViewModel objects from five stored providers: AlertViewModel, SponsorApi,
 * UserRepository, EventRepository and AnalyticsTracker. Each get call asks every provider for one
 * value and passes the values to the view model constructor in that order.
 */
package com.google.cloud.next.sponsorsearch;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.di.exhibitor.SponsorApi;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

public final class ProfilePresenterFactory implements Factory<SponsorSearchViewModel> {
  private final Provider<AlertViewModel> repositoryProvider;

  /**
   * Supplies the SponsorApi, which is passed second to the view model constructor.
   */
  private final Provider<SponsorApi> dataProvider;

  private final Provider<UserRepository> settingsProvider;

  private final Provider<EventRepository> clientProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public ProfilePresenterFactory(Provider<AlertViewModel> repositoryProvider,
      Provider<SponsorApi> dataProvider, Provider<UserRepository> settingsProvider,
      Provider<EventRepository> clientProvider, Provider<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.dataProvider = dataProvider;
    this.settingsProvider = settingsProvider;
    this.clientProvider = clientProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SponsorSearchViewModel get() {
    // No instance is kept between calls, so each call builds a new view model. Java evaluates the
    // provider calls left to right, so if one provider throws, the remaining providers are not
    // asked.
    return new SponsorSearchViewModel(repositoryProvider.get(), dataProvider.get(), settingsProvider.get(), clientProvider.get(), analyticsProvider.get());
  }

  /**
   * Static entry point equal to the constructor, with the five providers in the same order.
   */
  public static ProfilePresenterFactory create(Provider<AlertViewModel> repositoryProvider,
      Provider<SponsorApi> dataProvider, Provider<UserRepository> settingsProvider,
      Provider<EventRepository> clientProvider, Provider<AnalyticsTracker> analyticsProvider) {
    return new ProfilePresenterFactory(repositoryProvider, dataProvider, settingsProvider, clientProvider, analyticsProvider);
  }
}
