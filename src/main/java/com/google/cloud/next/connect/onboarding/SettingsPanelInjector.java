package com.google.cloud.next.connect.onboarding;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SettingsPanelInjector implements MembersInjector<ShareControlOnboardingFragment> {
  public static void injectTracker(ShareControlOnboardingFragment instance,
      AnalyticsTracker tracker) {
    instance.analyticsManager = tracker;
  }
}
