package com.google.cloud.next.search2;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

public final class SearchMembersInjector<T extends Comparable<? super T>> implements MembersInjector<BaseSearchFragment<T>> {

  /**
   * Sets the field directly, without a null check, so a null tracker is stored as given.
   */
  public static <T extends Comparable<? super T>> void injectAnalytics(BaseSearchFragment<T> instance, AnalyticsTracker analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
