/*
 * Builds SpeakerTabsViewModel objects from two stored providers, an AlertViewModel provider and an
 * AnalyticsTracker provider. Each get pulls one value from each provider.
 */
package com.google.cloud.next.speakerlist;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.ui.alert.AlertViewModel;

public final class SocialSimpleFactory implements Factory<SpeakerTabsViewModel> {
  private final Provider<AlertViewModel> repositoryProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public SocialSimpleFactory(Provider<AlertViewModel> repositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SpeakerTabsViewModel get() {
    // A new view model is made on every call, and the AlertViewModel is requested before the
    // tracker, matching the constructor's parameter order.
    return new SpeakerTabsViewModel(repositoryProvider.get(), analyticsProvider.get());
  }

  public static SocialSimpleFactory create(Provider<AlertViewModel> repositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new SocialSimpleFactory(repositoryProvider, analyticsProvider);
  }
}
