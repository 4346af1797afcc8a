package com.google.cloud.next.connect.contacts;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class ToolbarInjector implements MembersInjector<PendingContactsFragment> {
  /**
   * Assigns the field directly, so analyticsManager must stay non-private and non-final. A null
   * tracker is stored as is.
   */
  public static void injectTracker(PendingContactsFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
