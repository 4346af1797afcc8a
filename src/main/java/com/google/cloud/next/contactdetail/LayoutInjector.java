package com.google.cloud.next.contactdetail;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class LayoutInjector implements MembersInjector<ContactDetailFragment> {
  /**
   * Writes straight into the fragment's field, so that field must stay visible to this package. A
   * null tracker is not rejected.
   */
  public static void injectTracker(ContactDetailFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
