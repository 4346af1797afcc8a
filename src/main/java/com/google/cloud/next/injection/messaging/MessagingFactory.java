/*
 * Supplies MyCodeViewModelImpl instances: get() resolves the alert model and UserRepository
 * providers and passes them, in that order, to the view model constructor. The factory itself
 * stores only providers, so creating it through create or the constructor triggers no lookups.
 */
package com.google.cloud.next.injection.messaging;

import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Pairs the alert model with a UserRepository. Each get() call builds a new MyCodeViewModelImpl.
 */
public final class MessagingFactory implements Factory<MyCodeViewModelImpl> {
  private final Provider<AlertViewModel> repository;

  private final Provider<UserRepository> eventBus;

  public MessagingFactory(Provider<AlertViewModel> repository, Provider<UserRepository> eventBus) {
    this.repository = repository;
    this.eventBus = eventBus;
  }

  @Override
  public MyCodeViewModelImpl get() {
    return new MyCodeViewModelImpl(repository.get(), eventBus.get());
  }

  public static MessagingFactory create(Provider<AlertViewModel> repository,
      Provider<UserRepository> eventBus) {
    return new MessagingFactory(repository, eventBus);
  }
}
