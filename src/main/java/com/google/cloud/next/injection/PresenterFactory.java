/*
 * Builds a new ConnectViewModel on each get() call from the alert model and the analytics tracker.
 * The providers are kept unresolved until get() runs, and create is a static wrapper around the
 * constructor.
 */
package com.google.cloud.next.injection;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PresenterFactory implements Factory<ConnectViewModel> {
  private final Provider<AlertViewModel> repository;

  private final Provider<AnalyticsTracker> tracker;

  public PresenterFactory(Provider<AlertViewModel> repository,
      Provider<AnalyticsTracker> tracker) {
    this.repository = repository;
    this.tracker = tracker;
  }

  @Override
  public ConnectViewModel get() {
    // The alert model comes first and the tracker second, matching the ConnectViewModel
    // constructor.
    return new ConnectViewModel(repository.get(), tracker.get());
  }

  public static PresenterFactory create(Provider<AlertViewModel> repository,
      Provider<AnalyticsTracker> tracker) {
    return new PresenterFactory(repository, tracker);
  }
}
