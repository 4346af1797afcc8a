/*
 * Builds a new TermsOfServiceViewModelImpl on every get call, using the AlertViewModel that the
 * stored provider returns at that moment.
 */
package com.google.cloud.next.termsofservice;

import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link TermsOfServiceViewModelImpl} objects.
 */
public final class CacheFactory implements Factory<TermsOfServiceViewModelImpl> {

    private final Provider<AlertViewModel> alertViewModelProvider;

    public CacheFactory(Provider<AlertViewModel> alertViewModelProvider) {
        this.alertViewModelProvider = alertViewModelProvider;
    }

    /**
     * Static shortcut for the constructor; the provider is not called until get runs.
     */
    public static CacheFactory create(Provider<AlertViewModel> alertViewModelProvider) {
        return new CacheFactory(alertViewModelProvider);
    }

    @Override
    public TermsOfServiceViewModelImpl get() {
        return new TermsOfServiceViewModelImpl(alertViewModelProvider.get());
    }
}
