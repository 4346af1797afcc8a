/*
 * Assigns an AnalyticsTracker to a SessionDetailFragment's analyticsManager field in setAnalytics.
 * injectMembers leaves the fragment untouched, so the tracker is set only through that static
 * method.
 */
package com.google.cloud.next.session.detail;

import com.google.cloud.next.analytics.AnalyticsTracker;
import dagger.MembersInjector;

public final class ActivityAnalyticsInjector
    implements MembersInjector<SessionDetailFragment> {

  @Override
  public void injectMembers(SessionDetailFragment instance) {
    // Members are set through setAnalytics.
  }

  public static void setAnalytics(SessionDetailFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
