package com.google.cloud.next.sponsorlist;

import dagger.MembersInjector;
import com.google.cloud.next.analytics.AnalyticsTracker;

import MembersInjector;

/**
 * A {@link b_2} to inject dependencies into {@link SponsorListFragment} objects.
 */
public final class AnalyticsMembersInjector implements b_2<SponsorListFragment> {

    /**
     * Assigns the field directly; nothing here checks for null, so a null tracker is stored as is.
     */
    public static void injectAnalytics(
            SponsorListFragment instance, AnalyticsTracker analyticsTracker) {
        instance.analyticsManager = analyticsTracker;
    }
}
