package com.google.cloud.next.speakerdetail;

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

/**
 * Builds a SpeakerDetailViewModel from ten dependency sources, one of them supplying an Intent.
 * Only the sources are stored, so every model built gets whatever each source returns at the
 * moment get() runs.
 */
public final class SocialShareFactory implements d.d.c_2<SpeakerDetailViewModel> {
  private final f.a.a_2<AlertViewModel> repositoryProvider;

  private final f.a.a_2<SpeakerRepository> networkProvider;

  private final f.a.a_2<SessionApi> managerProvider;

  private final f.a.a_2<UserPreferences> sessionProvider;

  private final f.a.a_2<UserRepository> settingsProvider;

  private final f.a.a_2<Intent> intentProvider;

  private final f.a.a_2<WifiConnector> resultProvider;

  private final f.a.a_2<EventRepository> clientProvider;

  private final f.a.a_2<AnalyticsTracker> analyticsProvider;

  private final f.a.a_2<SessionRepository> helperProvider;

  public SocialShareFactory(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<SpeakerRepository> networkProvider, f.a.a_2<SessionApi> managerProvider,
      f.a.a_2<UserPreferences> sessionProvider, f.a.a_2<UserRepository> settingsProvider,
      f.a.a_2<Intent> intentProvider, f.a.a_2<WifiConnector> resultProvider,
      f.a.a_2<EventRepository> clientProvider, f.a.a_2<AnalyticsTracker> analyticsProvider,
      f.a.a_2<SessionRepository> helperProvider) {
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

  /**
   * A new view model on every call. The ten values are fetched left to right in the exact order of
   * the SpeakerDetailViewModel constructor. If any source throws, the ones after it are not read
   * and no model is built.
   */
  @Override
  public SpeakerDetailViewModel get() {
    return new SpeakerDetailViewModel(repositoryProvider.get(), networkProvider.get(), managerProvider.get(), sessionProvider.get(), settingsProvider.get(), intentProvider.get(), resultProvider.get(), clientProvider.get(), analyticsProvider.get(), helperProvider.get());
  }

  /**
   * Equivalent to the constructor; passes all ten sources through unchanged and in the same order.
   */
  public static SocialShareFactory create(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<SpeakerRepository> networkProvider, f.a.a_2<SessionApi> managerProvider,
      f.a.a_2<UserPreferences> sessionProvider, f.a.a_2<UserRepository> settingsProvider,
      f.a.a_2<Intent> intentProvider, f.a.a_2<WifiConnector> resultProvider,
      f.a.a_2<EventRepository> clientProvider, f.a.a_2<AnalyticsTracker> analyticsProvider,
      f.a.a_2<SessionRepository> helperProvider) {
    return new SocialShareFactory(repositoryProvider, networkProvider, managerProvider, sessionProvider, settingsProvider, intentProvider, resultProvider, clientProvider, analyticsProvider, helperProvider);
  }
}
