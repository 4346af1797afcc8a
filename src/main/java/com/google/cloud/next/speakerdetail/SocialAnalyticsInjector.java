/*
 * Sets a SpeakerDetailFragment's analyticsManager field through Dagger's MembersInjector contract,
 * asking the held provider for one tracker on each injectMembers call.
 */
package com.google.cloud.next.speakerdetail;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SocialAnalyticsInjector implements MembersInjector<SpeakerDetailFragment> {
  private final Provider<AnalyticsTracker> analyticsProvider;

  public SocialAnalyticsInjector(Provider<AnalyticsTracker> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(SpeakerDetailFragment instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Assigns the field directly, so that field cannot be private and this class must stay in its
   * package; a null tracker is stored without a check.
   */
  public static void injectAnalytics(SpeakerDetailFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
