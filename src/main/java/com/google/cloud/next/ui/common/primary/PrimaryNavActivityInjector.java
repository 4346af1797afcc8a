/*
 * Holds static setters that assign the navigator, preferences, user repository and analytics
 * tracker fields of a PrimaryNavActivity. injectMembers itself changes nothing, so each field is
 * set only when its matching static method is called.
 */
package com.google.cloud.next.ui.common.primary;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.user.UserRepository;

import dagger.MembersInjector;

/**
 * A {@link MembersInjector} to inject dependencies into {@link PrimaryNavActivity} objects.
 */
public final class PrimaryNavActivityInjector implements MembersInjector<PrimaryNavActivity> {

    public static void injectNavigator(PrimaryNavActivity instance, BasePrimaryNavPresenter navigator) {
        instance.navigate = navigator;
    }

    public static void injectAccountManager(
            PrimaryNavActivity instance, UserPreferences preferencesRepository) {
        // The preferences land in configStore, while injectConfig writes sessionStore, so callers
        // should match these methods by parameter type rather than by name.
        instance.configStore = preferencesRepository;
    }

    public static void injectConfig(
            PrimaryNavActivity instance, UserRepository userRepository) {
        instance.sessionStore = userRepository;
    }

    public static void injectAnalyticsTracker(
            PrimaryNavActivity instance, AnalyticsTracker analyticsTracker) {
        instance.analyticsManager = analyticsTracker;
    }

    /**
     * Calling this alone leaves all four fields unchanged.
     */
    @Override
    public void injectMembers(PrimaryNavActivity instance) {
        // Fields are set through the static inject methods.
    }
}
