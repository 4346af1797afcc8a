/*
 * Builds a PrimaryViewModel from ten dependencies, each held behind its own Provider. The
 * constructor and create only keep the providers, and nothing is resolved until get runs. Every
 * get call resolves all ten providers again and returns a distinct view model. The factory
 * therefore holds no view model state of its own, and two calls never share an instance through
 * it.
 */
package com.google.cloud.next.ui.common.primary;

import android.content.Intent;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.model.ContactService;
import com.google.cloud.next.contact.WifiConnector;
import com.google.cloud.next.di.content.ExperienceRepository;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.data.versions.VersionChecker;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link PrimaryViewModel} objects.
 */
public final class PrimaryNavPresenterFactory implements Factory<PrimaryViewModel> {

    private final Provider<AlertViewModel> alertViewModelProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<WifiConnector> wifiConnectorProvider;
    private final Provider<VersionChecker> versionCheckerProvider;
    private final Provider<SessionApi> sessionApiProvider;
    /**
     * The Intent also comes from a provider, so the view model receives whichever Intent that
     * provider returns at the moment get is called.
     */
    private final Provider<Intent> intentProvider;
    private final Provider<EventRepository> eventRepositoryProvider;
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;
    private final Provider<ContactService> contactServiceProvider;
    private final Provider<ExperienceRepository> experienceRepositoryProvider;

    /**
     * Every provider has a distinct type, so passing these arguments in the wrong order fails to
     * compile instead of silently wiring the wrong dependency into a field.
     */
    public PrimaryNavPresenterFactory(
            Provider<AlertViewModel> alertViewModelProvider,
            Provider<UserRepository> userRepositoryProvider,
            Provider<WifiConnector> wifiConnectorProvider,
            Provider<VersionChecker> versionCheckerProvider,
            Provider<SessionApi> sessionApiProvider,
            Provider<Intent> intentProvider,
            Provider<EventRepository> eventRepositoryProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider,
            Provider<ContactService> contactServiceProvider,
            Provider<ExperienceRepository> experienceRepositoryProvider) {
        this.alertViewModelProvider = alertViewModelProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.wifiConnectorProvider = wifiConnectorProvider;
        this.versionCheckerProvider = versionCheckerProvider;
        this.sessionApiProvider = sessionApiProvider;
        this.intentProvider = intentProvider;
        this.eventRepositoryProvider = eventRepositoryProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
        this.contactServiceProvider = contactServiceProvider;
        this.experienceRepositoryProvider = experienceRepositoryProvider;
    }

    /**
     * Static shortcut that forwards all ten providers to the constructor in the same order,
     * without resolving any of them.
     */
    public static PrimaryNavPresenterFactory create(
            Provider<AlertViewModel> alertViewModelProvider,
            Provider<UserRepository> userRepositoryProvider,
            Provider<WifiConnector> wifiConnectorProvider,
            Provider<VersionChecker> versionCheckerProvider,
            Provider<SessionApi> sessionApiProvider,
            Provider<Intent> intentProvider,
            Provider<EventRepository> eventRepositoryProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider,
            Provider<ContactService> contactServiceProvider,
            Provider<ExperienceRepository> experienceRepositoryProvider) {
        return new PrimaryNavPresenterFactory(
                alertViewModelProvider,
                userRepositoryProvider,
                wifiConnectorProvider,
                versionCheckerProvider,
                sessionApiProvider,
                intentProvider,
                eventRepositoryProvider,
                analyticsTrackerProvider,
                contactServiceProvider,
                experienceRepositoryProvider);
    }

    @Override
    public PrimaryViewModel get() {
        // Resolves the providers one after another in declaration order. If any get throws, the
        // providers after it are not called and no view model is returned. To add a dependency,
        // add a field, a constructor parameter and a create parameter, and an argument here in the
        // position the PrimaryViewModel constructor expects.
        return new PrimaryViewModel(
                alertViewModelProvider.get(),
                userRepositoryProvider.get(),
                wifiConnectorProvider.get(),
                versionCheckerProvider.get(),
                sessionApiProvider.get(),
                intentProvider.get(),
                eventRepositoryProvider.get(),
                analyticsTrackerProvider.get(),
                contactServiceProvider.get(),
                experienceRepositoryProvider.get());
    }
}
