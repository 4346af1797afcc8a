package com.google.cloud.next.contacts.list;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class TrackingInjector implements MembersInjector<ContactListFragment> {
  /**
   * Assigns the field directly, so analyticsManager must stay non-private and non-final. A null
   * tracker is stored as is.
   */
  public static void injectTracker(ContactListFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
