package com.google.cloud.next.speaker.search;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.speaker.SpeakerListItemData;
import com.google.cloud.next.search3.SearchResultSource;

/**
 * Builds a SpeakerSearchViewModel from four dependency sources. Only the sources are stored; no
 * built view model is kept here.
 */
public final class FeedPresenterFactory implements d.d.c_2<SpeakerSearchViewModel> {
  private final f.a.a_2<AlertViewModel> repositoryProvider;

  private final f.a.a_2<UserRepository> settingsProvider;

  private final f.a.a_2<SearchResultSource<SpeakerListItemData>> itemsProvider;

  private final f.a.a_2<AnalyticsTracker> analyticsProvider;

  public FeedPresenterFactory(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<UserRepository> settingsProvider,
      f.a.a_2<SearchResultSource<SpeakerListItemData>> itemsProvider,
      f.a.a_2<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.itemsProvider = itemsProvider;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Each call constructs a new view model. Values are fetched left to right, in the constructor's
   * parameter order.
   */
  @Override
  public SpeakerSearchViewModel get() {
    return new SpeakerSearchViewModel(repositoryProvider.get(), settingsProvider.get(), itemsProvider.get(), analyticsProvider.get());
  }

  /**
   * Equivalent to the constructor; the sources pass through unchanged and in the same order.
   */
  public static FeedPresenterFactory create(f.a.a_2<AlertViewModel> repositoryProvider,
      f.a.a_2<UserRepository> settingsProvider,
      f.a.a_2<SearchResultSource<SpeakerListItemData>> itemsProvider,
      f.a.a_2<AnalyticsTracker> analyticsProvider) {
    return new FeedPresenterFactory(repositoryProvider, settingsProvider, itemsProvider, analyticsProvider);
  }
}
