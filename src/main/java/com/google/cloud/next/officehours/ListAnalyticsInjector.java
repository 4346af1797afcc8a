/*
 * Writes an AnalyticsTracker into an OfficeHoursFormFragment's analyticsManager field via
 * setAnalytics. The overridden injectMembers leaves the fragment as it is, so the field is set
 * only by that static call.
 */
package com.google.cloud.next.officehours;

import com.google.cloud.next.analytics.AnalyticsTracker;
import dagger.MembersInjector;

public final class ListAnalyticsInjector
    implements MembersInjector<OfficeHoursFormFragment> {

  @Override
  public void injectMembers(OfficeHoursFormFragment instance) {
    // Members are set through setAnalytics.
  }

  public static void setAnalytics(OfficeHoursFormFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
