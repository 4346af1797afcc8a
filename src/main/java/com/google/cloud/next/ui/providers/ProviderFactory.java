/*
 * Creates a CodeOfConductViewModelImpl on each get call and passes it the value from the
 * AlertViewModel provider kept since construction. create is a static shorthand for the
 * constructor.
 */
package com.google.cloud.next.ui.providers;

import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProviderFactory implements Factory<CodeOfConductViewModelImpl> {

    private final Provider<AlertViewModel> provider;

    public ProviderFactory(Provider<AlertViewModel> provider) {
        this.provider = provider;
    }

    public static ProviderFactory create(Provider<AlertViewModel> provider) {
        return new ProviderFactory(provider);
    }

    @Override
    public CodeOfConductViewModelImpl get() {
        return new CodeOfConductViewModelImpl(provider.get());
    }

}
