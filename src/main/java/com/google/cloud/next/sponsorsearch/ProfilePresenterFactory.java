package com.google.cloud.next.sponsorsearch;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.di.exhibitor.SponsorApi;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

/**
 * Builds a SponsorSearchViewModel from five dependency sources and keeps no built instance between
 * calls.
 */
public final class ProfilePresenterFactory implements d.d.c_2<SponsorSearchViewModel> {
  private final f.a.a_2<AlertViewModel> repositoryProvider;

  private final f.a.a_2<SponsorApi> dataProvider;

  private final f.a.a_2<UserRepository> settingsProvider;

  private final f.a.a_2<EventRepository> clientProvider;

  private final f.a.a_2<AnalyticsTracker> analyticsProvider;

  public ProfilePresenterFactory(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<SponsorApi> dataProvider, f.a.a_2<UserRepository> settingsProvider,
      f.a.a_2<EventRepository> clientProvider, f.a.a_2<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.dataProvider = dataProvider;
    this.settingsProvider = settingsProvider;
    this.clientProvider = clientProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * A new view model on every call. Arguments are fetched left to right, so the sources are read
   * in the order the SponsorSearchViewModel constructor declares its parameters, not in field
   * order.
   */
  @Override
  public SponsorSearchViewModel get() {
    return new SponsorSearchViewModel(repositoryProvider.get(), dataProvider.get(), settingsProvider.get(), clientProvider.get(), analyticsProvider.get());
  }

  /**
   * Equivalent to the constructor; all five sources pass through in the same order.
   */
  public static ProfilePresenterFactory create(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<SponsorApi> dataProvider, f.a.a_2<UserRepository> settingsProvider,
      f.a.a_2<EventRepository> clientProvider, f.a.a_2<AnalyticsTracker> analyticsProvider) {
    return new ProfilePresenterFactory(repositoryProvider, dataProvider, settingsProvider, clientProvider, analyticsProvider);
  }
}
