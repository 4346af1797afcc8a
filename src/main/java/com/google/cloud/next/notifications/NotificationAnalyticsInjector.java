/*
 * Assigns an AnalyticsTracker to a NotificationFeedFragment's analyticsManager field.
 * injectMembers fetches the tracker from the provider each time it runs, then hands it to
 * injectAnalytics. A null instance throws NullPointerException at the field assignment.
 */
package com.google.cloud.next.notifications;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class NotificationAnalyticsInjector
    implements MembersInjector<NotificationFeedFragment> {
  private final Provider<AnalyticsTracker> analyticsProvider;

  public NotificationAnalyticsInjector(Provider<AnalyticsTracker> analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(NotificationFeedFragment instance) {
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAnalytics(
      NotificationFeedFragment instance, AnalyticsTracker analytics) {
    instance.analyticsManager = analytics;
  }
}
