/*
 * Hands an AnalyticsTracker to a MapFragment by writing its analytics field in setAnalytics.
 * injectMembers leaves the fragment unchanged, so only setAnalytics assigns the field.
 */
package com.google.cloud.next.map.ui;

import com.google.cloud.next.analytics.AnalyticsTracker;
import dagger.MembersInjector;

public final class AnalyticsInjector implements MembersInjector<MapFragment> {
  @Override
  public void injectMembers(MapFragment instance) {
    // Members are set through setAnalytics.
  }

  public static void setAnalytics(MapFragment instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }
}
