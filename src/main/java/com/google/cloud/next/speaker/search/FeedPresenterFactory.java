/*
 * Builds SpeakerSearchViewModel objects from four providers, one of which yields a
 * SearchResultSource of SpeakerListItemData. The factory stores the providers, and each get call
 * pulls one value from every provider and hands the values to the view model constructor in that
 * fixed order.
 */
package com.google.cloud.next.speaker.search;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.speaker.SpeakerListItemData;
import com.google.cloud.next.search3.SearchResultSource;

public final class FeedPresenterFactory implements Factory<SpeakerSearchViewModel> {
  private final Provider<AlertViewModel> repositoryProvider;

  private final Provider<UserRepository> settingsProvider;

  /**
   * The element type is fixed as SpeakerListItemData here, so the binding behind this provider
   * must supply a source of exactly that parameterized type.
   */
  private final Provider<SearchResultSource<SpeakerListItemData>> itemsProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public FeedPresenterFactory(Provider<AlertViewModel> repositoryProvider,
      Provider<UserRepository> settingsProvider,
      Provider<SearchResultSource<SpeakerListItemData>> itemsProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.itemsProvider = itemsProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SpeakerSearchViewModel get() {
    // No instance is kept between calls, so each call yields a new SpeakerSearchViewModel. The
    // argument order must follow its constructor's parameters.
    return new SpeakerSearchViewModel(repositoryProvider.get(), settingsProvider.get(), itemsProvider.get(), analyticsProvider.get());
  }

  public static FeedPresenterFactory create(Provider<AlertViewModel> repositoryProvider,
      Provider<UserRepository> settingsProvider,
      Provider<SearchResultSource<SpeakerListItemData>> itemsProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new FeedPresenterFactory(repositoryProvider, settingsProvider, itemsProvider, analyticsProvider);
  }
}
