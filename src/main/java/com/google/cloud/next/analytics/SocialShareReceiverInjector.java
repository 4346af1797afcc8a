/*
 * Sets the analytics field of a SocialShareIntentReceiver, either through injectMembers, which
 * fetches the tracker from the stored provider on each call, or through the static setter with a
 * tracker the caller supplies.
 */
package com.google.cloud.next.analytics;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SocialShareReceiverInjector implements MembersInjector<SocialShareIntentReceiver> {
  private final Provider<AnalyticsTracker> analyticsManagerProvider;

  public SocialShareReceiverInjector(Provider<AnalyticsTracker> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public void injectMembers(SocialShareIntentReceiver instance) {
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
  }

  public static void injectAnalyticsManager(SocialShareIntentReceiver instance,
      AnalyticsTracker analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
