package com.google.cloud.next.notifications;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class NotificationAnalyticsInjector
    implements MembersInjector<NotificationFeedFragment> {
  public static void injectAnalytics(
      NotificationFeedFragment instance, AnalyticsTracker analytics) {
    // Writes the field directly, so it cannot be private. A repeated call overwrites it.
    instance.analyticsManager = analytics;
  }
}
