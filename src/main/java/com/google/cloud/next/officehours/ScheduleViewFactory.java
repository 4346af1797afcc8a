/*
 * Produces OfficeHoursFormViewModelImpl objects by holding four providers and resolving them only
 * when get() is called. No dependency is touched while the factory is being built. The constructor
 * and create do the same thing.
 */
package com.google.cloud.next.officehours;

import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.user.UserRepository;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds an OfficeHoursFormViewModelImpl from an alert view model, the user and session repositories, and
 * the session API.
 */
public final class ScheduleViewFactory implements Factory<OfficeHoursFormViewModelImpl> {
  private final Provider<AlertViewModel> alertViewModelProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SessionApi> sessionApiProvider;

  /**
   * Fields are only assigned here. A null provider is kept and surfaces as a NullPointerException
   * on the first get().
   */
  public ScheduleViewFactory(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SessionApi> sessionApiProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.sessionApiProvider = sessionApiProvider;
  }

  @Override
  public OfficeHoursFormViewModelImpl get() {
    // Each call builds a separate view model. Arguments are evaluated left to right in constructor
    // order: alert view model, user repository, session repository, session API.
    return new OfficeHoursFormViewModelImpl(
        alertViewModelProvider.get(),
        userRepositoryProvider.get(),
        sessionRepositoryProvider.get(),
        sessionApiProvider.get());
  }

  public static ScheduleViewFactory create(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SessionApi> sessionApiProvider) {
    return new ScheduleViewFactory(
        alertViewModelProvider,
        userRepositoryProvider,
        sessionRepositoryProvider,
        sessionApiProvider);
  }
}
