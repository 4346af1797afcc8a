package com.google.cloud.next.analytics;

import dagger.MembersInjector;

/**
 * The field is assigned directly, so analyticsManager on the receiver cannot be private or final.
 */
public final class SocialShareReceiverInjector implements MembersInjector<SocialShareIntentReceiver> {
  public static void injectAnalyticsManager(SocialShareIntentReceiver instance,
      AnalyticsTracker analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
