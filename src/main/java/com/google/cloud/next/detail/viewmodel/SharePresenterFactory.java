/*
 * Assembles a DetailViewModelImpl from ten dependency sources held as providers. The constructor
 * or the static create method stores the providers once. Each get call then asks every provider
 * for one value and passes all ten values to the view model constructor. The factory keeps no
 * built view model, so each get makes a new DetailViewModelImpl. Whether the dependencies inside
 * the view model are shared between calls depends on how each provider is bound.
 */
package com.google.cloud.next.detail.viewmodel;

import dagger.internal.Factory;
import javax.inject.Provider;
import android.content.Intent;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.contact.WifiConnector;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.speakers.SpeakerRepository;
import com.google.cloud.next.di.exhibitor.SponsorApi;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

public final class SharePresenterFactory implements Factory<DetailViewModelImpl> {
  private final Provider<AlertViewModel> repositoryProvider;

  private final Provider<SponsorApi> dataProvider;

  private final Provider<EventRepository> clientProvider;

  private final Provider<SessionApi> managerProvider;

  private final Provider<SpeakerRepository> networkProvider;

  private final Provider<UserPreferences> sessionProvider;

  private final Provider<UserRepository> settingsProvider;

  /**
   * The Intent is read from its provider only when get runs, not when the factory is built, so the
   * view model receives whatever Intent the binding yields at that moment.
   */
  private final Provider<Intent> intentProvider;

  private final Provider<WifiConnector> resultProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public SharePresenterFactory(Provider<AlertViewModel> repositoryProvider,
      Provider<SponsorApi> dataProvider, Provider<EventRepository> clientProvider,
      Provider<SessionApi> managerProvider, Provider<SpeakerRepository> networkProvider,
      Provider<UserPreferences> sessionProvider, Provider<UserRepository> settingsProvider,
      Provider<Intent> intentProvider, Provider<WifiConnector> resultProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.dataProvider = dataProvider;
    this.clientProvider = clientProvider;
    this.managerProvider = managerProvider;
    this.networkProvider = networkProvider;
    this.sessionProvider = sessionProvider;
    this.settingsProvider = settingsProvider;
    this.intentProvider = intentProvider;
    this.resultProvider = resultProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public DetailViewModelImpl get() {
    // Java evaluates these provider calls left to right, so if one provider throws, the later
    // providers are never asked and no view model is built. The argument order must match the
    // order of DetailViewModelImpl's constructor parameters.
    return new DetailViewModelImpl(repositoryProvider.get(), dataProvider.get(), clientProvider.get(), managerProvider.get(), networkProvider.get(), sessionProvider.get(), settingsProvider.get(), intentProvider.get(), resultProvider.get(), analyticsProvider.get());
  }

  /**
   * Static entry point equal to the constructor. It takes the same ten providers in the same order
   * and only forwards them.
   */
  public static SharePresenterFactory create(Provider<AlertViewModel> repositoryProvider,
      Provider<SponsorApi> dataProvider, Provider<EventRepository> clientProvider,
      Provider<SessionApi> managerProvider, Provider<SpeakerRepository> networkProvider,
      Provider<UserPreferences> sessionProvider, Provider<UserRepository> settingsProvider,
      Provider<Intent> intentProvider, Provider<WifiConnector> resultProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new SharePresenterFactory(repositoryProvider, dataProvider, clientProvider, managerProvider, networkProvider, sessionProvider, settingsProvider, intentProvider, resultProvider, analyticsProvider);
  }
}
