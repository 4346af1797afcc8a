/*
 * Stores an AnalyticsTracker in a TabbedContainerFragment's analyticsManager field through the
 * static injectAnalytics. injectMembers leaves the instance unchanged, so only that static call
 * sets the field.
 */
package com.google.cloud.next.appbar;

import com.google.cloud.next.analytics.AnalyticsTracker;

import dagger.MembersInjector;

public final class ScreenAnalyticsInjector implements MembersInjector<TabbedContainerFragment> {

    public static void injectAnalytics(TabbedContainerFragment instance, AnalyticsTracker analytics) {
        instance.analyticsManager = analytics;
    }

    @Override
    public void injectMembers(TabbedContainerFragment instance) {
        // Fields are set through the static inject method.
    }
}
