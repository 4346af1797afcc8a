package com.google.cloud.next.speakerlist;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.ui.alert.AlertViewModel;

/**
 * Builds a SpeakerTabsViewModel from only two sources.
 */
public final class SocialSimpleFactory implements d.d.c_2<SpeakerTabsViewModel> {
  private final f.a.a_2<AlertViewModel> repositoryProvider;

  private final f.a.a_2<AnalyticsTracker> analyticsProvider;

  public SocialSimpleFactory(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * A new view model each call; the alert source is read before the analytics source.
   */
  @Override
  public SpeakerTabsViewModel get() {
    return new SpeakerTabsViewModel(repositoryProvider.get(), analyticsProvider.get());
  }

  public static SocialSimpleFactory create(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<AnalyticsTracker> analyticsProvider) {
    return new SocialSimpleFactory(repositoryProvider, analyticsProvider);
  }
}
