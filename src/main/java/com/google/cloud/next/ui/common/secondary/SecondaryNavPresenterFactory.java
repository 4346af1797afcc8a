/*
 * Builds a new SecondaryNavViewModelImpl on every get call, passing it the AlertViewModel obtained
 * from the stored provider at that moment.
 */
package com.google.cloud.next.ui.common.secondary;

import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link SecondaryNavViewModelImpl} objects.
 */
public final class SecondaryNavPresenterFactory implements Factory<SecondaryNavViewModelImpl> {

    private final Provider<AlertViewModel> alertViewModelProvider;

    public SecondaryNavPresenterFactory(Provider<AlertViewModel> alertViewModelProvider) {
        this.alertViewModelProvider = alertViewModelProvider;
    }

    /**
     * Static counterpart of the constructor; it stores the provider without calling it.
     */
    public static SecondaryNavPresenterFactory create(Provider<AlertViewModel> alertViewModelProvider) {
        return new SecondaryNavPresenterFactory(alertViewModelProvider);
    }

    @Override
    public SecondaryNavViewModelImpl get() {
        return new SecondaryNavViewModelImpl(alertViewModelProvider.get());
    }
}
