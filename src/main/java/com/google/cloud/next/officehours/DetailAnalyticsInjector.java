/*
 * Puts an AnalyticsTracker into an OfficeHoursTimeFragment's analyticsManager field through
 * setAnalytics. injectMembers does nothing, so callers rely on setAnalytics to assign the tracker.
 */
package com.google.cloud.next.officehours;

import com.google.cloud.next.analytics.AnalyticsTracker;
import dagger.MembersInjector;

public final class DetailAnalyticsInjector
    implements MembersInjector<OfficeHoursTimeFragment> {

  @Override
  public void injectMembers(OfficeHoursTimeFragment instance) {
    // Members are set through setAnalytics.
  }

  public static void setAnalytics(OfficeHoursTimeFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
