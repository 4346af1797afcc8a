package com.google.cloud.next.checkin;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class AnalyticsMembersInjector implements MembersInjector<SessionCheckInFragment> {
  /**
   * Writes the field directly, null included; no check happens here.
   */
  public static void injectAnalytics(SessionCheckInFragment instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }
}
