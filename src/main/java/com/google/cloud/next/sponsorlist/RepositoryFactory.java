/*
 * Builds a new SponsorListViewModelImpl each time get is called, pulling an AlertViewModel and a
 * SponsorApi from the stored providers. The create method is a static shortcut for the
 * constructor, and neither one calls the providers.
 */
package com.google.cloud.next.sponsorlist;

import com.google.cloud.next.di.exhibitor.SponsorApi;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link SponsorListViewModelImpl} objects.
 */
public final class RepositoryFactory implements Factory<SponsorListViewModelImpl> {

    private final Provider<AlertViewModel> alertViewModelProvider;
    private final Provider<SponsorApi> sponsorApiProvider;

    public RepositoryFactory(
            Provider<AlertViewModel> alertViewModelProvider, Provider<SponsorApi> sponsorApiProvider) {
        this.alertViewModelProvider = alertViewModelProvider;
        this.sponsorApiProvider = sponsorApiProvider;
    }

    public static RepositoryFactory create(
            Provider<AlertViewModel> alertViewModelProvider, Provider<SponsorApi> sponsorApiProvider) {
        return new RepositoryFactory(alertViewModelProvider, sponsorApiProvider);
    }

    @Override
    public SponsorListViewModelImpl get() {
        // Providers are read in constructor argument order, the alert model first and then the
        // sponsor API, and each get call yields a separate view model.
        return new SponsorListViewModelImpl(alertViewModelProvider.get(), sponsorApiProvider.get());
    }
}
