/*
 * Creates SessionDetailViewModelImpl instances by storing eleven providers and calling each of
 * them only inside get(). The Intent comes through a provider like every other dependency. Which
 * Intent a view model receives is therefore decided at get() time by whatever that provider
 * returns, not when the factory is built.
 */
package com.google.cloud.next.session.detail;

import android.content.Intent;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.contact.WifiConnector;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.di.map.VenueDataSource;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.speakers.SpeakerRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.user.UserRepository;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a SessionDetailViewModelImpl from eleven dependencies, one of which is an Android Intent.
 */
public final class IntentViewFactory implements Factory<SessionDetailViewModelImpl> {
  /**
   * Fields hold providers rather than values. None is called until get(), so constructing the
   * factory does no dependency work.
   */
  private final Provider<AlertViewModel> alertViewModelProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SessionApi> sessionApiProvider;

  private final Provider<SpeakerRepository> speakerRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<VenueDataSource> venueDataSourceProvider;

  private final Provider<EventRepository> eventRepositoryProvider;

  /**
   * This provider yields an Android Intent rather than a repository or service. A view model
   * receives whichever Intent the provider returns at the moment get() runs.
   */
  private final Provider<Intent> intentProvider;

  private final Provider<WifiConnector> wifiConnectorProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  /**
   * Only copies references and validates nothing. A null provider shows up later as a
   * NullPointerException in get().
   */
  public IntentViewFactory(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SessionApi> sessionApiProvider,
      Provider<SpeakerRepository> speakerRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueDataSource> venueDataSourceProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<Intent> intentProvider,
      Provider<WifiConnector> wifiConnectorProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.alertViewModelProvider = alertViewModelProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.sessionApiProvider = sessionApiProvider;
    this.speakerRepositoryProvider = speakerRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.venueDataSourceProvider = venueDataSourceProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.intentProvider = intentProvider;
    this.wifiConnectorProvider = wifiConnectorProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public SessionDetailViewModelImpl get() {
    // Arguments are evaluated left to right in this fixed order, which must match the view model
    // constructor's parameter list. If any provider throws, the providers after it are never asked
    // and no view model is created. A successful call always returns a newly constructed instance.
    return new SessionDetailViewModelImpl(
        alertViewModelProvider.get(),
        sessionRepositoryProvider.get(),
        sessionApiProvider.get(),
        speakerRepositoryProvider.get(),
        userRepositoryProvider.get(),
        venueDataSourceProvider.get(),
        eventRepositoryProvider.get(),
        intentProvider.get(),
        wifiConnectorProvider.get(),
        userPreferencesProvider.get(),
        analyticsTrackerProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same eleven providers in the same order. Each
   * call creates one new factory and resolves nothing.
   */
  public static IntentViewFactory create(
      Provider<AlertViewModel> alertViewModelProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SessionApi> sessionApiProvider,
      Provider<SpeakerRepository> speakerRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueDataSource> venueDataSourceProvider,
      Provider<EventRepository> eventRepositoryProvider,
      Provider<Intent> intentProvider,
      Provider<WifiConnector> wifiConnectorProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new IntentViewFactory(
        alertViewModelProvider,
        sessionRepositoryProvider,
        sessionApiProvider,
        speakerRepositoryProvider,
        userRepositoryProvider,
        venueDataSourceProvider,
        eventRepositoryProvider,
        intentProvider,
        wifiConnectorProvider,
        userPreferencesProvider,
        analyticsTrackerProvider);
  }
}
