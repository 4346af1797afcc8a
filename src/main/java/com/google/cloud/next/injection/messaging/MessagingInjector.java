/*
 * Gives a MyCodeFragment its analytics tracker: injectMembers resolves the provider on each call
 * and passes the tracker to injectTracker, which sets the fragment's analyticsManager field.
 */
package com.google.cloud.next.injection.messaging;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class MessagingInjector implements MembersInjector<MyCodeFragment> {
  private final Provider<AnalyticsTracker> trackerProvider;

  public MessagingInjector(Provider<AnalyticsTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(MyCodeFragment instance) {
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * A direct field write, so analyticsManager must stay accessible from this package.
   */
  public static void injectTracker(MyCodeFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
