/*
 * Creates a new NewsFeedViewModelImpl on each get() from four providers: an AlertViewModel, a
 * CommuniqueRepository, a UserRepository and an AnalyticsTracker. The constructor and create store
 * the providers, and get() resolves each of them once per call in that order.
 */
package com.google.cloud.next.newsfeed.detail;

import com.google.cloud.next.communique.CommuniqueRepository;
import com.google.cloud.next.user.UserRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MediaItemsFactory
    implements Factory<NewsFeedViewModelImpl> {
  private final Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider;

  /**
   * Supplies the CommuniqueRepository, passed second. configProvider2 supplies the UserRepository,
   * passed third.
   */
  private final Provider<CommuniqueRepository> configProvider;

  private final Provider<UserRepository> configProvider2;

  private final Provider<com.google.cloud.next.analytics.AnalyticsTracker>
      analyticsProvider;

  public MediaItemsFactory(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<CommuniqueRepository> configProvider,
      Provider<UserRepository> configProvider2,
      Provider<com.google.cloud.next.analytics.AnalyticsTracker> analyticsProvider) {
    this.dataProvider = dataProvider;
    this.configProvider = configProvider;
    this.configProvider2 = configProvider2;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public NewsFeedViewModelImpl get() {
    // Unlike FeedListFactory, the CommuniqueRepository comes before the UserRepository here.
    // Left-to-right evaluation means dataProvider is resolved first and analyticsProvider last.
    return new NewsFeedViewModelImpl(
        dataProvider.get(),
        configProvider.get(),
        configProvider2.get(),
        analyticsProvider.get());
  }

  public static MediaItemsFactory create(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<CommuniqueRepository> configProvider,
      Provider<UserRepository> configProvider2,
      Provider<com.google.cloud.next.analytics.AnalyticsTracker> analyticsProvider) {
    // Same result as calling the constructor directly.
    return new MediaItemsFactory(
        dataProvider, configProvider, configProvider2, analyticsProvider);
  }
}
