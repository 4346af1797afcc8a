/*
 * Builds WifiViewModelImpl instances from an AlertViewModel, an EventRepository and a
 * WifiConnector, each held behind a provider. The constructor and create only store the providers,
 * so none of them is resolved until get runs.
 */
package com.google.cloud.next.wifi;

import com.google.cloud.next.contact.WifiConnector;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * A {@link Factory} to create {@link WifiViewModelImpl} objects.
 */
public final class ScheduleFactory implements Factory<WifiViewModelImpl> {

    private final Provider<AlertViewModel> alertViewModelProvider;
    private final Provider<EventRepository> eventRepositoryProvider;
    private final Provider<WifiConnector> wifiConnectorProvider;

    public ScheduleFactory(
            Provider<AlertViewModel> alertViewModelProvider,
            Provider<EventRepository> eventRepositoryProvider,
            Provider<WifiConnector> wifiConnectorProvider) {
        this.alertViewModelProvider = alertViewModelProvider;
        this.eventRepositoryProvider = eventRepositoryProvider;
        this.wifiConnectorProvider = wifiConnectorProvider;
    }

    public static ScheduleFactory create(
            Provider<AlertViewModel> alertViewModelProvider,
            Provider<EventRepository> eventRepositoryProvider,
            Provider<WifiConnector> wifiConnectorProvider) {
        return new ScheduleFactory(
                alertViewModelProvider, eventRepositoryProvider, wifiConnectorProvider);
    }

    @Override
    public WifiViewModelImpl get() {
        // Every call resolves all three providers afresh, in alert, event and Wi-Fi order, and
        // returns a new view model. An exception from one provider skips the remaining ones, and
        // no instance is returned.
        return new WifiViewModelImpl(
                alertViewModelProvider.get(), eventRepositoryProvider.get(), wifiConnectorProvider.get());
    }
}
