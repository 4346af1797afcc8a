package com.google.cloud.next.checkin;

import com.google.cloud.next.analytics.AnalyticsTracker;

public final class AnalyticsMembersInjector implements d.b_2<SessionCheckInFragment> {
  /**
   * Writes the field directly, null included; no check happens here.
   */
  public static void injectAnalytics(SessionCheckInFragment instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }
}
