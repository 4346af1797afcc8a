/*
 * Gives a ShareControlOnboardingFragment its analytics tracker: injectMembers takes a tracker from
 * the provider each time it runs and passes it to injectTracker, which assigns the fragment's
 * analyticsManager field.
 */
package com.google.cloud.next.connect.onboarding;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SettingsPanelInjector implements MembersInjector<ShareControlOnboardingFragment> {
  private final Provider<AnalyticsTracker> trackerProvider;

  public SettingsPanelInjector(Provider<AnalyticsTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(ShareControlOnboardingFragment instance) {
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * Can be called on its own with a ready tracker; the field write requires analyticsManager to be
   * accessible from this package.
   */
  public static void injectTracker(ShareControlOnboardingFragment instance,
      AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
