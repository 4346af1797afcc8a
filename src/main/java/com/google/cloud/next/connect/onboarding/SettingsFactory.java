/*
 * Builds a new TermsViewModelImpl from the alert model on each get() call. The provider is held
 * unresolved and asked for its value only inside get(), and create is a static equivalent of the
 * constructor.
 */
package com.google.cloud.next.connect.onboarding;

import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SettingsFactory implements Factory<TermsViewModelImpl> {
  private final Provider<AlertViewModel> repository;

  public SettingsFactory(Provider<AlertViewModel> repository) {
    this.repository = repository;
  }

  @Override
  public TermsViewModelImpl get() {
    return new TermsViewModelImpl(repository.get());
  }

  public static SettingsFactory create(Provider<AlertViewModel> repository) {
    return new SettingsFactory(repository);
  }
}
