/*
 * Assembles a SpeakerDetailViewModel from ten dependency sources held as providers. Those sources
 * include both a SessionApi and a SessionRepository, plus an Android Intent. The providers are
 * stored once at construction. Each get call then asks every provider for one value and passes the
 * ten values, in a fixed order, to the view model constructor. No built view model is kept, so
 * every get produces a separate instance.
 */
package com.google.cloud.next.speakerdetail;

import dagger.internal.Factory;
import javax.inject.Provider;
import android.content.Intent;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.contact.WifiConnector;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.speakers.SpeakerRepository;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;

public final class SocialShareFactory implements Factory<SpeakerDetailViewModel> {
  private final Provider<AlertViewModel> repositoryProvider;

  private final Provider<SpeakerRepository> networkProvider;

  private final Provider<SessionApi> managerProvider;

  private final Provider<UserPreferences> sessionProvider;

  private final Provider<UserRepository> settingsProvider;

  /**
   * The Intent is read from its provider only when get runs, so each view model receives whatever
   * Intent the binding yields at that moment.
   */
  private final Provider<Intent> intentProvider;

  private final Provider<WifiConnector> resultProvider;

  private final Provider<EventRepository> clientProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  /**
   * The SessionRepository provider is the tenth and last argument passed to the view model; it is
   * separate from the SessionApi provider above.
   */
  private final Provider<SessionRepository> helperProvider;

  public SocialShareFactory(Provider<AlertViewModel> repositoryProvider,
      Provider<SpeakerRepository> networkProvider, Provider<SessionApi> managerProvider,
      Provider<UserPreferences> sessionProvider, Provider<UserRepository> settingsProvider,
      Provider<Intent> intentProvider, Provider<WifiConnector> resultProvider,
      Provider<EventRepository> clientProvider, Provider<AnalyticsTracker> analyticsProvider,
      Provider<SessionRepository> helperProvider) {
    this.repositoryProvider = repositoryProvider;
    this.networkProvider = networkProvider;
    this.managerProvider = managerProvider;
    this.sessionProvider = sessionProvider;
    this.settingsProvider = settingsProvider;
    this.intentProvider = intentProvider;
    this.resultProvider = resultProvider;
    this.clientProvider = clientProvider;
    this.analyticsProvider = analyticsProvider;
    this.helperProvider = helperProvider;
  }

  @Override
  public SpeakerDetailViewModel get() {
    // Java evaluates these provider calls left to right, so if one provider throws, the later
    // providers are never asked. The argument order must match the order of
    // SpeakerDetailViewModel's constructor parameters.
    return new SpeakerDetailViewModel(repositoryProvider.get(), networkProvider.get(), managerProvider.get(), sessionProvider.get(), settingsProvider.get(), intentProvider.get(), resultProvider.get(), clientProvider.get(), analyticsProvider.get(), helperProvider.get());
  }

  /**
   * Static entry point equal to the constructor. It accepts the same ten providers in the same
   * order and only forwards them.
   */
  public static SocialShareFactory create(Provider<AlertViewModel> repositoryProvider,
      Provider<SpeakerRepository> networkProvider, Provider<SessionApi> managerProvider,
      Provider<UserPreferences> sessionProvider, Provider<UserRepository> settingsProvider,
      Provider<Intent> intentProvider, Provider<WifiConnector> resultProvider,
      Provider<EventRepository> clientProvider, Provider<AnalyticsTracker> analyticsProvider,
      Provider<SessionRepository> helperProvider) {
    return new SocialShareFactory(repositoryProvider, networkProvider, managerProvider, sessionProvider, settingsProvider, intentProvider, resultProvider, clientProvider, analyticsProvider, helperProvider);
  }
}
