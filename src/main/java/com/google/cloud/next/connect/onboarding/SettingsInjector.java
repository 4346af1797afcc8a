/*
 * Sets the analytics tracker on a TermsOnboardingFragment: injectMembers resolves the provider on
 * every call and hands the result to injectTracker, which writes the fragment's analyticsManager
 * field directly.
 */
package com.google.cloud.next.connect.onboarding;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SettingsInjector implements MembersInjector<TermsOnboardingFragment> {
  private final Provider<AnalyticsTracker> trackerProvider;

  public SettingsInjector(Provider<AnalyticsTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public void injectMembers(TermsOnboardingFragment instance) {
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * Being static, it can set a ready tracker without any provider; the direct write needs
   * analyticsManager to be visible in this package.
   */
  public static void injectTracker(TermsOnboardingFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
