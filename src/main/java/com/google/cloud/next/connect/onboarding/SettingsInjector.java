package com.google.cloud.next.connect.onboarding;

import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SettingsInjector implements d.b_2<TermsOnboardingFragment> {
  /**
   * Assigns the field directly, so analyticsManager must stay non-private and non-final. A null
   * tracker is stored as is.
   */
  public static void injectTracker(TermsOnboardingFragment instance, AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
