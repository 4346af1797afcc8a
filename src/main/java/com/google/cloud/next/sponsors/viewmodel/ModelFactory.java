/*
 * Builds SponsorListViewModel instances from three providers: an AlertViewModel, a SponsorApi and
 * an AnalyticsTracker. The constructor and create only store the providers. Each call to get asks
 * every provider for a value and passes the results to a new view model.
 */
package com.google.cloud.next.sponsors.viewmodel;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.di.exhibitor.SponsorApi;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link SponsorListViewModel} objects.
 */
public final class ModelFactory implements Factory<SponsorListViewModel> {

    private final Provider<AlertViewModel> alertViewModelProvider;
    private final Provider<SponsorApi> sponsorApiProvider;
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public ModelFactory(
            Provider<AlertViewModel> alertViewModelProvider,
            Provider<SponsorApi> sponsorApiProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.alertViewModelProvider = alertViewModelProvider;
        this.sponsorApiProvider = sponsorApiProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    public static ModelFactory create(
            Provider<AlertViewModel> alertViewModelProvider,
            Provider<SponsorApi> sponsorApiProvider,
            Provider<AnalyticsTracker> analyticsTrackerProvider) {
        return new ModelFactory(
                alertViewModelProvider, sponsorApiProvider, analyticsTrackerProvider);
    }

    @Override
    public SponsorListViewModel get() {
        // A new view model is returned on every call. The providers are queried in constructor
        // parameter order, so a provider that throws stops construction before any later provider
        // is touched.
        return new SponsorListViewModel(
                alertViewModelProvider.get(), sponsorApiProvider.get(), analyticsTrackerProvider.get());
    }
}
