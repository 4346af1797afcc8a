/*
 * Supplies the contact detail screen's view model. get() combines the alert model, a
 * ContactService and the analytics tracker into a ContactDetailViewModelImpl, a type imported from
 * the ui.screens.connect.contactdetail package rather than declared in this one. The static create
 * method and the constructor are interchangeable ways to build the factory, and neither resolves
 * any provider.
 */
package com.google.cloud.next.contactdetail;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.model.ContactService;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.ui.screens.connect.contactdetail.ContactDetailViewModelImpl;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Resolves all three providers on every get() call, so each call returns a distinct
 * ContactDetailViewModelImpl.
 */
public final class LayoutFactory implements Factory<ContactDetailViewModelImpl> {
  private final Provider<AlertViewModel> repository;

  private final Provider<ContactService> config;

  private final Provider<AnalyticsTracker> tracker;

  public LayoutFactory(Provider<AlertViewModel> repository, Provider<ContactService> config,
      Provider<AnalyticsTracker> tracker) {
    this.repository = repository;
    this.config = config;
    this.tracker = tracker;
  }

  @Override
  public ContactDetailViewModelImpl get() {
    // The argument order must follow the ContactDetailViewModelImpl constructor; because the three
    // types all differ, a swapped order would fail to compile rather than pass the wrong object.
    return new ContactDetailViewModelImpl(repository.get(), config.get(), tracker.get());
  }

  public static LayoutFactory create(Provider<AlertViewModel> repository,
      Provider<ContactService> config, Provider<AnalyticsTracker> tracker) {
    return new LayoutFactory(repository, config, tracker);
  }
}
