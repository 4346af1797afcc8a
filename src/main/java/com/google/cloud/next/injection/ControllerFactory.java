/*
 * Builds a new ContactsViewModel on each get() call from the alert model and a ContactService,
 * both taken from their providers at that moment. create and the constructor only store the
 * providers.
 */
package com.google.cloud.next.injection;

import com.google.cloud.next.contact.model.ContactService;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ControllerFactory implements Factory<ContactsViewModel> {
  private final Provider<AlertViewModel> repository;

  private final Provider<ContactService> config;

  public ControllerFactory(Provider<AlertViewModel> repository,
      Provider<ContactService> config) {
    this.repository = repository;
    this.config = config;
  }

  @Override
  public ContactsViewModel get() {
    // The argument order follows the ContactsViewModel constructor: alert model, then
    // ContactService.
    return new ContactsViewModel(repository.get(), config.get());
  }

  public static ControllerFactory create(Provider<AlertViewModel> repository,
      Provider<ContactService> config) {
    return new ControllerFactory(repository, config);
  }
}
