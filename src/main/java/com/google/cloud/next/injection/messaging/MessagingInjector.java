package com.google.cloud.next.injection.messaging;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class MessagingInjector implements MembersInjector<MyCodeFragment> {
  /**
   * Writes straight into the fragment's field, so that field must stay visible to this package. A
   * null tracker is not rejected.
   */
  public static void injectTracker(MyCodeFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
