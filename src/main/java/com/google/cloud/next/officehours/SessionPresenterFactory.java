/*
 * Builds an OfficeHoursViewModelImpl from an alert view model and a session repository. Each is
 * fetched from its provider inside get(), so the factory itself only stores the two providers.
 */
package com.google.cloud.next.officehours;

import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionPresenterFactory implements Factory<OfficeHoursViewModelImpl> {
  private final Provider<AlertViewModel> alertViewModelProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public SessionPresenterFactory(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public OfficeHoursViewModelImpl get() {
    // Returns a new view model on every call. If either provider throws, the exception passes
    // through and nothing is built.
    return new OfficeHoursViewModelImpl(
        alertViewModelProvider.get(), sessionRepositoryProvider.get());
  }

  public static SessionPresenterFactory create(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new SessionPresenterFactory(alertViewModelProvider, sessionRepositoryProvider);
  }
}
