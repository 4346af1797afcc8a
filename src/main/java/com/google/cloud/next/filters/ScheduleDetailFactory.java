/*
 * Builds a SpeakerFilterPresenter from five dependencies: an AlertViewModel, a SpeakerRepository,
 * a UserRepository, a search result source of SpeakerListItemData and an AnalyticsTracker. The
 * constructor and create only keep the providers. get() resolves each of the five once and passes
 * the results by position to a fresh presenter, so each call yields a separate presenter instance.
 */
package com.google.cloud.next.filters;

import com.google.cloud.next.user.UserRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ScheduleDetailFactory
    implements Factory<SpeakerFilterPresenter> {
  private final Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider;

  private final Provider<com.google.cloud.next.speakers.SpeakerRepository> configProvider;

  private final Provider<UserRepository> configProvider2;

  /**
   * Supplies the search source over SpeakerListItemData, which the presenter receives as its
   * fourth argument.
   */
  private final Provider<com.google.cloud.next.search3.SearchResultSource<com.google.cloud.next.speaker.SpeakerListItemData>> viewsProvider;

  private final Provider<com.google.cloud.next.analytics.AnalyticsTracker> analyticsProvider;

  public ScheduleDetailFactory(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<com.google.cloud.next.speakers.SpeakerRepository> configProvider,
      Provider<UserRepository> configProvider2,
      Provider<com.google.cloud.next.search3.SearchResultSource<com.google.cloud.next.speaker.SpeakerListItemData>> viewsProvider,
      Provider<com.google.cloud.next.analytics.AnalyticsTracker> analyticsProvider) {
    this.dataProvider = dataProvider;
    this.configProvider = configProvider;
    this.configProvider2 = configProvider2;
    this.viewsProvider = viewsProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SpeakerFilterPresenter get() {
    // Arguments are resolved left to right in the order the fields are declared. If any provider
    // throws, no presenter is built and the exception reaches the caller.
    return new SpeakerFilterPresenter(
        dataProvider.get(),
        configProvider.get(),
        configProvider2.get(),
        viewsProvider.get(),
        analyticsProvider.get());
  }

  /**
   * Gives the same result as calling the constructor with the same five providers.
   */
  public static ScheduleDetailFactory create(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<com.google.cloud.next.speakers.SpeakerRepository> configProvider,
      Provider<UserRepository> configProvider2,
      Provider<com.google.cloud.next.search3.SearchResultSource<com.google.cloud.next.speaker.SpeakerListItemData>> viewsProvider,
      Provider<com.google.cloud.next.analytics.AnalyticsTracker> analyticsProvider) {
    return new ScheduleDetailFactory(
        dataProvider,
        configProvider,
        configProvider2,
        viewsProvider,
        analyticsProvider);
  }
}
