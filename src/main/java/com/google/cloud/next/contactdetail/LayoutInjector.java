/*
 * Gives a ContactDetailFragment its analytics tracker: injectMembers resolves the provider on each
 * call and hands the tracker to injectTracker, which writes the fragment's analyticsManager field.
 */
package com.google.cloud.next.contactdetail;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class LayoutInjector implements MembersInjector<ContactDetailFragment> {
  private final Provider<AnalyticsTracker> trackerProvider;

  public LayoutInjector(Provider<AnalyticsTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(ContactDetailFragment instance) {
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * A direct field write, so analyticsManager must stay accessible from this package.
   */
  public static void injectTracker(ContactDetailFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
