package com.google.cloud.next.detail.viewmodel;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class ShareAnalyticsInjector implements MembersInjector<SponsorDetailFragment> {
  /**
   * Writes the field directly, null included; no check happens here.
   */
  public static void injectAnalytics(SponsorDetailFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
