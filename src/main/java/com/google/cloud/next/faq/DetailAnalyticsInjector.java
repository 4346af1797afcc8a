/*
 * Sets a FaqFragment's analyticsManager field to an AnalyticsTracker taken from a provider.
 * injectMembers fetches one tracker per call and passes it to injectAnalytics, which does the
 * assignment.
 */
package com.google.cloud.next.faq;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class DetailAnalyticsInjector implements MembersInjector<FaqFragment> {
  private final Provider<AnalyticsTracker> analyticsProvider;

  public DetailAnalyticsInjector(Provider<AnalyticsTracker> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(FaqFragment instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Being static, this can assign a tracker that a caller already holds, with no provider
   * involved.
   */
  public static void injectAnalytics(
      FaqFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
