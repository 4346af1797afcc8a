/*
 * Builds an AboutViewModelImpl from a single AlertViewModel provider, which is stored at
 * construction and queried on each get call.
 */
package com.google.cloud.next.ui.injection;

import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresenterFactory implements Factory<AboutViewModelImpl> {

    private final Provider<AlertViewModel> provider;

    public PresenterFactory(Provider<AlertViewModel> provider) {
        this.provider = provider;
    }

    public static PresenterFactory create(Provider<AlertViewModel> provider) {
        return new PresenterFactory(provider);
    }

    @Override
    public AboutViewModelImpl get() {
        // Gives a new view model on each call and asks the provider again every time.
        return new AboutViewModelImpl(provider.get());
    }

}
