/*
 * Creates a fresh NotificationsViewModel on each get() from an AlertViewModel and a
 * CommuniqueRepository. The constructor and create only store the two providers, so neither is
 * resolved until get() runs.
 */
package com.google.cloud.next.notifications;

import com.google.cloud.next.communique.CommuniqueRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class NotificationItemsFactory
    implements Factory<NotificationsViewModel> {
  private final Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider;

  private final Provider<CommuniqueRepository> configProvider;

  public NotificationItemsFactory(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<CommuniqueRepository> configProvider) {
    this.dataProvider = dataProvider;
    this.configProvider = configProvider;
  }

  @Override
  public NotificationsViewModel get() {
    // dataProvider is resolved before configProvider. If either throws, no view model is built and
    // the exception reaches the caller.
    return new NotificationsViewModel(dataProvider.get(), configProvider.get());
  }

  public static NotificationItemsFactory create(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<CommuniqueRepository> configProvider) {
    return new NotificationItemsFactory(dataProvider, configProvider);
  }
}
