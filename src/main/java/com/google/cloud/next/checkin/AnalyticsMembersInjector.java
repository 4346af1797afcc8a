/*
 * Sets a SessionCheckInFragment's analytics tracker through Dagger's MembersInjector contract,
 * asking the held provider for one tracker on each injectMembers call.
 */
package com.google.cloud.next.checkin;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class AnalyticsMembersInjector implements MembersInjector<SessionCheckInFragment> {
  private final Provider<AnalyticsTracker> analyticsProvider;

  public AnalyticsMembersInjector(Provider<AnalyticsTracker> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(SessionCheckInFragment instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Assigns the field directly, so that field cannot be private and this class must stay in its
   * package; a null tracker is stored without a check.
   */
  public static void injectAnalytics(SessionCheckInFragment instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }
}
