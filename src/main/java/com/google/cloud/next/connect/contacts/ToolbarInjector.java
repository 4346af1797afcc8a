/*
 * Gives a PendingContactsFragment its analytics tracker: injectMembers asks the provider for a
 * tracker on each call and passes it to the static injectTracker, which stores it in the
 * fragment's analyticsManager field.
 */
package com.google.cloud.next.connect.contacts;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class ToolbarInjector implements MembersInjector<PendingContactsFragment> {
  private final Provider<AnalyticsTracker> trackerProvider;

  public ToolbarInjector(Provider<AnalyticsTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(PendingContactsFragment instance) {
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * The field is assigned directly, so analyticsManager must stay accessible from this package.
   */
  public static void injectTracker(PendingContactsFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
