/*
 * Builds a SignInViewModelImpl from five providers. The constructor and create only store the
 * providers. Each get call takes one value from every provider and passes the values, in a fixed
 * order, to a new view model. Nothing is resolved until get runs, so a provider that fails or
 * returns null shows up then rather than at construction.
 */
package com.google.cloud.next.appbar;

import android.content.Intent;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.result.ErrorEventBus;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenFactory implements Factory<SignInViewModelImpl> {

    private final Provider<AlertViewModel> modelProvider;

    private final Provider<Intent> intentProvider;

    private final Provider<AnalyticsTracker> analyticsProvider;

    private final Provider<UserRepository> repositoryProvider;

    /**
     * Supplies the ErrorEventBus that is passed as the view model's last argument.
     */
    private final Provider<ErrorEventBus> preferencesProvider;

    public ScreenFactory(Provider<AlertViewModel> modelProvider, Provider<Intent> intentProvider,
                         Provider<AnalyticsTracker> analyticsProvider,
                         Provider<UserRepository> repositoryProvider, Provider<ErrorEventBus> preferencesProvider) {
        this.modelProvider = modelProvider;
        this.intentProvider = intentProvider;
        this.analyticsProvider = analyticsProvider;
        this.repositoryProvider = repositoryProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public static ScreenFactory create(Provider<AlertViewModel> modelProvider, Provider<Intent> intentProvider,
                                       Provider<AnalyticsTracker> analyticsProvider,
                                       Provider<UserRepository> repositoryProvider,
                                       Provider<ErrorEventBus> preferencesProvider) {
        return new ScreenFactory(modelProvider, intentProvider, analyticsProvider, repositoryProvider, preferencesProvider);
    }

    @Override
    public SignInViewModelImpl get() {
        // The providers are called in argument order on every call, so two calls give two distinct
        // view models. This argument order must match the order of SignInViewModelImpl's
        // constructor.
        return new SignInViewModelImpl(modelProvider.get(), intentProvider.get(), analyticsProvider.get(), repositoryProvider.get(), preferencesProvider.get());
    }

}
