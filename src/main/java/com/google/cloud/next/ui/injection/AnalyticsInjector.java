/*
 * Stores an AnalyticsTracker in an AboutFragment's analyticsManager field through the static
 * injectAnalytics. injectMembers does nothing, so the field is set only through that static call.
 */
package com.google.cloud.next.ui.injection;

import com.google.cloud.next.analytics.AnalyticsTracker;

import dagger.MembersInjector;

public final class AnalyticsInjector implements MembersInjector<AboutFragment> {

    public static void injectAnalytics(AboutFragment instance, AnalyticsTracker analytics) {
        instance.analyticsManager = analytics;
    }

    @Override
    public void injectMembers(AboutFragment instance) {
        // Fields are set through the static inject method.
    }
}
