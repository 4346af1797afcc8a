/*
 * Builds an OpenSourceLibrariesViewModelImpl whose only dependency is an alert view model. That
 * dependency is taken from a provider each time get() runs. create wraps the constructor.
 */
package com.google.cloud.next.openlibraries;

import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class StateHolderFactory implements Factory<OpenSourceLibrariesViewModelImpl> {
  private final Provider<AlertViewModel> alertViewModelProvider;

  public StateHolderFactory(Provider<AlertViewModel> alertViewModelProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
  }

  @Override
  public OpenSourceLibrariesViewModelImpl get() {
    // Each get() makes one provider call and one new view model.
    return new OpenSourceLibrariesViewModelImpl(alertViewModelProvider.get());
  }

  public static StateHolderFactory create(Provider<AlertViewModel> alertViewModelProvider) {
    return new StateHolderFactory(alertViewModelProvider);
  }
}
