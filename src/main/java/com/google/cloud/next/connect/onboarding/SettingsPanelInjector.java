package com.google.cloud.next.connect.onboarding;

import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SettingsPanelInjector implements d.b_2<ShareControlOnboardingFragment> {
  public static void injectTracker(ShareControlOnboardingFragment instance,
      AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
