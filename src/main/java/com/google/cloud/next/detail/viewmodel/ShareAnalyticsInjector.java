/*
 * Sets a SponsorDetailFragment's analyticsManager field through Dagger's MembersInjector contract,
 * asking the held provider for one tracker on each injectMembers call.
 */
package com.google.cloud.next.detail.viewmodel;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class ShareAnalyticsInjector implements MembersInjector<SponsorDetailFragment> {
  private final Provider<AnalyticsTracker> analyticsProvider;

  public ShareAnalyticsInjector(Provider<AnalyticsTracker> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(SponsorDetailFragment instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Assigns the field directly, so that field cannot be private and this class must stay in its
   * package; a null tracker is stored without a check.
   */
  public static void injectAnalytics(SponsorDetailFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
