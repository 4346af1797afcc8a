package com.google.cloud.next.faq;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class DetailAnalyticsInjector implements MembersInjector<FaqFragment> {
  public static void injectAnalytics(
      FaqFragment instance, AnalyticsTracker analytics) {
    // Writes the field directly, so it cannot be private. A repeated call overwrites it.
    instance.analyticsManager = analytics;
  }
}
