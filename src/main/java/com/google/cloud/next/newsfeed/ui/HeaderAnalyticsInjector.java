/*
 * Sets a NewsFeedFragment's analyticsManager field to an AnalyticsTracker. injectMembers asks the
 * provider for a tracker on each call and hands the assignment to the static injectAnalytics,
 * which a caller that already holds a tracker can also use directly.
 */
package com.google.cloud.next.newsfeed.ui;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class HeaderAnalyticsInjector implements MembersInjector<NewsFeedFragment> {
  private final Provider<AnalyticsTracker> analyticsProvider;

  public HeaderAnalyticsInjector(Provider<AnalyticsTracker> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(NewsFeedFragment instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAnalytics(
      NewsFeedFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
