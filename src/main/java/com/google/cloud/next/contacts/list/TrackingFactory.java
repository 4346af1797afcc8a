/*
 * Assembles the contact list's view model. get() resolves the alert model, ContactService,
 * analytics tracker and EventRepository providers and passes them to the ContactListViewModelImpl
 * constructor. The factory holds only providers, so building it through create or the constructor
 * resolves nothing, and all lookups happen once per get() call.
 */
package com.google.cloud.next.contacts.list;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.model.ContactService;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a fresh ContactListViewModelImpl on each get() call. Whether its four dependencies are
 * shared depends on how each provider is scoped.
 */
public final class TrackingFactory implements Factory<ContactListViewModelImpl> {
  private final Provider<AlertViewModel> repository;

  private final Provider<ContactService> config;

  private final Provider<AnalyticsTracker> tracker;

  /**
   * Supplies the EventRepository that is passed last to the view model.
   */
  private final Provider<EventRepository> settings;

  public TrackingFactory(Provider<AlertViewModel> repository, Provider<ContactService> config,
      Provider<AnalyticsTracker> tracker, Provider<EventRepository> settings) {
    this.repository = repository;
    this.config = config;
    this.tracker = tracker;
    this.settings = settings;
  }

  @Override
  public ContactListViewModelImpl get() {
    // Arguments are evaluated left to right, so the four providers are resolved in this order,
    // each exactly once per call.
    return new ContactListViewModelImpl(repository.get(), config.get(), tracker.get(), settings.get());
  }

  public static TrackingFactory create(Provider<AlertViewModel> repository,
      Provider<ContactService> config, Provider<AnalyticsTracker> tracker,
      Provider<EventRepository> settings) {
    return new TrackingFactory(repository, config, tracker, settings);
  }
}
