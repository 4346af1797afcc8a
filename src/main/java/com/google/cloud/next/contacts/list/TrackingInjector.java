/*
 * Gives a ContactListFragment its analytics tracker: injectMembers resolves the provider on every
 * call and passes the result to injectTracker, which sets the fragment's analyticsManager field.
 */
package com.google.cloud.next.contacts.list;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class TrackingInjector implements MembersInjector<ContactListFragment> {
  private final Provider<AnalyticsTracker> trackerProvider;

  public TrackingInjector(Provider<AnalyticsTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(ContactListFragment instance) {
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * Usable without a provider; the direct assignment needs analyticsManager accessible from this
   * package.
   */
  public static void injectTracker(ContactListFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
