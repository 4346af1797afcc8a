/*
 * Sets the analytics tracker field on BaseSearchFragment instances in one of two ways.
 * injectMembers reads the tracker from a provider on each call, while the static injectAnalytics
 * takes a tracker the caller already holds.
 */
package com.google.cloud.next.search2;

import dagger.MembersInjector;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SearchMembersInjector<T extends Comparable<? super T>> implements MembersInjector<BaseSearchFragment<T>> {
  private final Provider<AnalyticsTracker> analyticsManagerProvider;

  public SearchMembersInjector(Provider<AnalyticsTracker> analyticsManagerProvider) {
    this.analyticsManagerProvider = analyticsManagerProvider;
  }

  @Override
  public void injectMembers(BaseSearchFragment<T> instance) {
    injectAnalytics(instance, analyticsManagerProvider.get());
  }

  public static <T extends Comparable<? super T>> void injectAnalytics(BaseSearchFragment<T> instance, AnalyticsTracker analyticsManager) {
    // Overwrites any tracker set before.
    instance.analyticsManager = analyticsManager;
  }
}
