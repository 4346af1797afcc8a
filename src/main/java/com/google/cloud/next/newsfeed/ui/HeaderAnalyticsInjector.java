package com.google.cloud.next.newsfeed.ui;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class HeaderAnalyticsInjector implements MembersInjector<NewsFeedFragment> {
  public static void injectAnalytics(
      NewsFeedFragment instance, AnalyticsTracker analytics) {
    // Writes the field directly, so it cannot be private. A repeated call overwrites it.
    instance.analyticsManager = analytics;
  }
}
