/*
 * Sets the analyticsManager field of a SponsorListFragment from a stored AnalyticsTracker
 * provider, which is read once per injectMembers call.
 */
package com.google.cloud.next.sponsorlist;

import com.google.cloud.next.analytics.AnalyticsTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * A {@link MembersInjector} to inject dependencies into {@link SponsorListFragment} objects.
 */
public final class AnalyticsMembersInjector implements MembersInjector<SponsorListFragment> {
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public AnalyticsMembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public void injectMembers(SponsorListFragment instance) {
        injectAnalytics(instance, analyticsTrackerProvider.get());
    }


    /**
     * Public and static, so a caller can set the field directly with an existing tracker without
     * building an injector.
     */
    public static void injectAnalytics(
            SponsorListFragment instance, AnalyticsTracker analyticsTracker) {
        instance.analyticsManager = analyticsTracker;
    }
}
