package com.google.cloud.next.speakerdetail;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SocialAnalyticsInjector implements MembersInjector<SpeakerDetailFragment> {
  /**
   * Writes the field directly, null included; no check happens here.
   */
  public static void injectAnalytics(SpeakerDetailFragment instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }
}
