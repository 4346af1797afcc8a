/*
 * Builds a new ShareControlViewModelImpl on each get() call from three providers: the alert model,
 * a UserRepository and the analytics tracker. The providers are stored as given and resolved only
 * in get(), so each provider's scoping decides whether successive view models share those objects.
 */
package com.google.cloud.next.connect.onboarding;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SettingsPanelFactory implements Factory<ShareControlViewModelImpl> {
  private final Provider<AlertViewModel> repository;

  private final Provider<UserRepository> eventBus;

  private final Provider<AnalyticsTracker> tracker;

  public SettingsPanelFactory(Provider<AlertViewModel> repository, Provider<UserRepository> eventBus,
      Provider<AnalyticsTracker> tracker) {
    this.repository = repository;
    this.eventBus = eventBus;
    this.tracker = tracker;
  }

  @Override
  public ShareControlViewModelImpl get() {
    // Java evaluates arguments left to right, so the providers are resolved in constructor order:
    // alert model, UserRepository, then tracker.
    return new ShareControlViewModelImpl(repository.get(), eventBus.get(), tracker.get());
  }

  public static SettingsPanelFactory create(Provider<AlertViewModel> repository,
      Provider<UserRepository> eventBus, Provider<AnalyticsTracker> tracker) {
    return new SettingsPanelFactory(repository, eventBus, tracker);
  }
}
