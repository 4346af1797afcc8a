/*
 * Produces a WebViewViewModelImpl whenever get is called, built around the AlertViewModel that the
 * stored provider returns.
 */
package com.google.cloud.next.webview;

import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link WebViewViewModelImpl} objects.
 */
public final class SessionFactory implements Factory<WebViewViewModelImpl> {

    private final Provider<AlertViewModel> alertViewModelProvider;

    public SessionFactory(Provider<AlertViewModel> alertViewModelProvider) {
        this.alertViewModelProvider = alertViewModelProvider;
    }

    public static SessionFactory create(Provider<AlertViewModel> alertViewModelProvider) {
        return new SessionFactory(alertViewModelProvider);
    }

    @Override
    public WebViewViewModelImpl get() {
        // No caching happens here, so two get calls give two separate view model instances.
        return new WebViewViewModelImpl(alertViewModelProvider.get());
    }
}
