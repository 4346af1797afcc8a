package com.google.cloud.next.connect.contacts;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.model.ContactService;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a new PendingContactListViewModelImpl on each get() call. Sharing of the four dependencies is
 * decided by each provider's scope.
 */
public final class ToolbarFactory implements Factory<PendingContactListViewModelImpl> {
  private final Provider<AlertViewModel> repository;

  private final Provider<ContactService> config;

  private final Provider<AnalyticsTracker> tracker;

  private final Provider<EventRepository> settings;

  public ToolbarFactory(Provider<AlertViewModel> repository, Provider<ContactService> config,
      Provider<AnalyticsTracker> tracker, Provider<EventRepository> settings) {
    this.repository = repository;
    this.config = config;
    this.tracker = tracker;
    this.settings = settings;
  }

  @Override
  public PendingContactListViewModelImpl get() {
    // The order must match the PendingContactListViewModelImpl constructor: alert model, ContactService,
    // tracker, then EventRepository.
    return new PendingContactListViewModelImpl(repository.get(), config.get(), tracker.get(), settings.get());
  }

  public static ToolbarFactory create(Provider<AlertViewModel> repository,
      Provider<ContactService> config, Provider<AnalyticsTracker> tracker,
      Provider<EventRepository> settings) {
    return new ToolbarFactory(repository, config, tracker, settings);
  }
}
