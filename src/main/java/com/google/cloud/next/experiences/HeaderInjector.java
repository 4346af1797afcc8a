/*
 * Gives an ExperiencesFragment its analytics tracker: injectMembers resolves the provider on each
 * call and passes the tracker to injectTracker, which sets the fragment's analyticsManager field.
 */
package com.google.cloud.next.experiences;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class HeaderInjector implements MembersInjector<ExperiencesFragment> {
  private final Provider<AnalyticsTracker> trackerProvider;

  public HeaderInjector(Provider<AnalyticsTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(ExperiencesFragment instance) {
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * Static and provider-free; the direct assignment needs analyticsManager to be accessible here.
   */
  public static void injectTracker(ExperiencesFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
