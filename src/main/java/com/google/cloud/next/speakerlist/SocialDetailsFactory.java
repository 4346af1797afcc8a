/*
 * Supplies SpeakerListViewModelImpl objects for the speaker list. Each get pulls one value from
 * each stored provider, in the order AlertViewModel, SpeakerRepository, search source, tracker,
 * and passes them to the model.
 */
package com.google.cloud.next.speakerlist;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.speakers.SpeakerRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.speaker.SpeakerListItemData;
import com.google.cloud.next.search3.SearchResultSource;

/**
 * Builds a SpeakerListViewModelImpl from four dependency sources; no built instance is cached between
 * calls.
 */
public final class SocialDetailsFactory implements Factory<SpeakerListViewModelImpl> {
  private final Provider<AlertViewModel> repositoryProvider;

  /**
   * Supplies the SpeakerRepository, which is passed second to the view model constructor.
   */
  private final Provider<SpeakerRepository> settingsProvider;

  private final Provider<SearchResultSource<SpeakerListItemData>> itemsProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public SocialDetailsFactory(Provider<AlertViewModel> repositoryProvider,
      Provider<SpeakerRepository> settingsProvider,
      Provider<SearchResultSource<SpeakerListItemData>> itemsProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.itemsProvider = itemsProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public SpeakerListViewModelImpl get() {
    // Java evaluates the provider calls left to right, so if one provider throws, the later
    // providers are not asked. The argument order must match the view model's constructor
    // parameters.
    return new SpeakerListViewModelImpl(repositoryProvider.get(), settingsProvider.get(), itemsProvider.get(), analyticsProvider.get());
  }

  /**
   * Static entry point equal to the constructor, with the providers in the same order.
   */
  public static SocialDetailsFactory create(Provider<AlertViewModel> repositoryProvider,
      Provider<SpeakerRepository> settingsProvider,
      Provider<SearchResultSource<SpeakerListItemData>> itemsProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    return new SocialDetailsFactory(repositoryProvider, settingsProvider, itemsProvider, analyticsProvider);
  }
}
