package com.google.cloud.next.settings;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

/**
 * Builds a SettingsViewModel2 from four dependency sources and keeps no built instance.
 */
public final class ConfigPresenterFactory implements d.d.c_2<SettingsViewModel2> {
  private final f.a.a_2<AlertViewModel> repositoryProvider;

  private final f.a.a_2<UserRepository> settingsProvider;

  private final f.a.a_2<SessionApi> managerProvider;

  private final f.a.a_2<AnalyticsTracker> analyticsProvider;

  public ConfigPresenterFactory(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<UserRepository> settingsProvider, f.a.a_2<SessionApi> managerProvider,
      f.a.a_2<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.managerProvider = managerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Each call returns a new view model. Sources are read left to right in constructor order, and
   * an exception from any source reaches the caller with nothing built.
   */
  @Override
  public SettingsViewModel2 get() {
    return new SettingsViewModel2(repositoryProvider.get(), settingsProvider.get(), managerProvider.get(), analyticsProvider.get());
  }

  /**
   * Same as calling the constructor with these four sources.
   */
  public static ConfigPresenterFactory create(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<UserRepository> settingsProvider, f.a.a_2<SessionApi> managerProvider,
      f.a.a_2<AnalyticsTracker> analyticsProvider) {
    return new ConfigPresenterFactory(repositoryProvider, settingsProvider, managerProvider, analyticsProvider);
  }
}
