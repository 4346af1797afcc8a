/*
 * Builds a new GlobalEmptyViewModel on each get() call from the alert model and a UserRepository,
 * the same two inputs that MessagingFactory uses for its view model. Providers are resolved only
 * inside get(), so their scopes decide what successive view models share.
 */
package com.google.cloud.next.injection.messaging;

import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class MessagingPanelFactory implements Factory<GlobalEmptyViewModel> {
  private final Provider<AlertViewModel> repository;

  private final Provider<UserRepository> eventBus;

  public MessagingPanelFactory(Provider<AlertViewModel> repository,
      Provider<UserRepository> eventBus) {
    this.repository = repository;
    this.eventBus = eventBus;
  }

  @Override
  public GlobalEmptyViewModel get() {
    // The alert model comes first, then the UserRepository, matching the GlobalEmptyViewModel
    // constructor.
    return new GlobalEmptyViewModel(repository.get(), eventBus.get());
  }

  public static MessagingPanelFactory create(Provider<AlertViewModel> repository,
      Provider<UserRepository> eventBus) {
    return new MessagingPanelFactory(repository, eventBus);
  }
}
