/*
 * Supplies SettingsViewModelImpl objects to the dependency graph. The providers are stored at
 * construction, and each get draws one value from each provider, in the order AlertViewModel,
 * UserRepository, SessionApi, AnalyticsTracker, then builds the model from them.
 */
package com.google.cloud.next.settings;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

/**
 * Builds a SettingsViewModelImpl from four dependency sources and keeps no built instance.
 */
public final class ConfigPresenterFactory implements Factory<SettingsViewModelImpl> {
  private final Provider<AlertViewModel> repositoryProvider;

  private final Provider<UserRepository> settingsProvider;

  private final Provider<SessionApi> managerProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public ConfigPresenterFactory(Provider<AlertViewModel> repositoryProvider,
      Provider<UserRepository> settingsProvider, Provider<SessionApi> managerProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.managerProvider = managerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SettingsViewModelImpl get() {
    // Each call builds a separate view model. Java evaluates the four provider calls left to
    // right, so an exception from one provider leaves the later providers unasked.
    return new SettingsViewModelImpl(repositoryProvider.get(), settingsProvider.get(), managerProvider.get(), analyticsProvider.get());
  }

  /**
   * Takes the providers in the constructor's order and only forwards them, so both ways of
   * building the factory give the same result.
   */
  public static ConfigPresenterFactory create(Provider<AlertViewModel> repositoryProvider,
      Provider<UserRepository> settingsProvider, Provider<SessionApi> managerProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new ConfigPresenterFactory(repositoryProvider, settingsProvider, managerProvider, analyticsProvider);
  }
}
