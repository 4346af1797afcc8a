/*
 * Sets the three service fields of a NextFirebaseMessagingService from stored providers. Each
 * injectMembers call asks every provider for a value once, in a fixed order, and passes the result
 * to one public static setter. The setters can also be called directly with a value that is
 * already built.
 */
package com.google.cloud.next.push;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.user.UserRepository;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * A {@link MembersInjector} to inject dependencies into {@link NextFirebaseMessagingService} objects.
 */
public final class FirebaseMessagingServiceInjector implements MembersInjector<NextFirebaseMessagingService> {
    private final Provider<UserPreferences> preferencesProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<AnalyticsTracker> trackerProvider;

    /**
     * Only stores the providers; none of them is called until injectMembers runs.
     */
    public FirebaseMessagingServiceInjector(Provider<UserPreferences> preferencesProvider, Provider<UserRepository> userRepositoryProvider, Provider<AnalyticsTracker> trackerProvider) {
        this.preferencesProvider = preferencesProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public void injectMembers(NextFirebaseMessagingService instance) {
        // Each provider's get runs on every injectMembers call, so whether the instance receives a
        // shared or a fresh object depends on that provider.
        injectAccountManager(instance, preferencesProvider.get());
        injectConfig(instance, userRepositoryProvider.get());
        injectAnalyticsTracker(instance, trackerProvider.get());
    }

    public static void injectAccountManager(
            NextFirebaseMessagingService instance, UserPreferences preferences) {
        instance.preferencesManager = preferences;
    }

    /**
     * The UserRepository goes into the userRepository field, whatever the method and parameter
     * names suggest.
     */
    public static void injectConfig(
            NextFirebaseMessagingService instance, UserRepository sessionRepository) {
        instance.userRepository = sessionRepository;
    }

    public static void injectAnalyticsTracker(
            NextFirebaseMessagingService instance, AnalyticsTracker tracker) {
        instance.analyticsManager = tracker;
    }
}
