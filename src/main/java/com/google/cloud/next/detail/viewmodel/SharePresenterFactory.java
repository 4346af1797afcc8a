package com.google.cloud.next.detail.viewmodel;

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

/**
 * Builds a DetailViewModelImpl from ten dependency sources. The order differs from
 * SocialShareFactory: the sponsor and event sources come right after the first one, and there is
 * no session repository.
 */
public final class SharePresenterFactory implements d.d.c_2<DetailViewModelImpl> {
  private final f.a.a_2<AlertViewModel> repositoryProvider;

  private final f.a.a_2<SponsorApi> dataProvider;

  private final f.a.a_2<EventRepository> clientProvider;

  private final f.a.a_2<SessionApi> managerProvider;

  private final f.a.a_2<SpeakerRepository> networkProvider;

  private final f.a.a_2<UserPreferences> sessionProvider;

  private final f.a.a_2<UserRepository> settingsProvider;

  private final f.a.a_2<Intent> intentProvider;

  private final f.a.a_2<WifiConnector> resultProvider;

  private final f.a.a_2<AnalyticsTracker> analyticsProvider;

  public SharePresenterFactory(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<SponsorApi> dataProvider, f.a.a_2<EventRepository> clientProvider,
      f.a.a_2<SessionApi> managerProvider, f.a.a_2<SpeakerRepository> networkProvider,
      f.a.a_2<UserPreferences> sessionProvider, f.a.a_2<UserRepository> settingsProvider,
      f.a.a_2<Intent> intentProvider, f.a.a_2<WifiConnector> resultProvider,
      f.a.a_2<AnalyticsTracker> analyticsProvider) {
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

  /**
   * A new view model on every call. The ten values are fetched left to right in the
   * DetailViewModelImpl constructor's order. If a source throws, later sources are never read and
   * nothing is returned.
   */
  @Override
  public DetailViewModelImpl get() {
    return new DetailViewModelImpl(repositoryProvider.get(), dataProvider.get(), clientProvider.get(), managerProvider.get(), networkProvider.get(), sessionProvider.get(), settingsProvider.get(), intentProvider.get(), resultProvider.get(), analyticsProvider.get());
  }

  /**
   * Equivalent to the constructor; all ten sources pass through unchanged and in constructor
   * order.
   */
  public static SharePresenterFactory create(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<SponsorApi> dataProvider, f.a.a_2<EventRepository> clientProvider,
      f.a.a_2<SessionApi> managerProvider, f.a.a_2<SpeakerRepository> networkProvider,
      f.a.a_2<UserPreferences> sessionProvider, f.a.a_2<UserRepository> settingsProvider,
      f.a.a_2<Intent> intentProvider, f.a.a_2<WifiConnector> resultProvider,
      f.a.a_2<AnalyticsTracker> analyticsProvider) {
    return new SharePresenterFactory(repositoryProvider, dataProvider, clientProvider, managerProvider, networkProvider, sessionProvider, settingsProvider, intentProvider, resultProvider, analyticsProvider);
  }
}
