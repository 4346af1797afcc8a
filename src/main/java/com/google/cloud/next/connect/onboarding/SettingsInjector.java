package com.google.cloud.next.connect.onboarding;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SettingsInjector implements MembersInjector<TermsOnboardingFragment> {
  /**
   * Assigns the field directly, so analyticsManager must stay non-private and non-final. A null
   * tracker is stored as is.
   */
  public static void injectTracker(TermsOnboardingFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
