package com.google.cloud.next.newsfeed.ui;

import com.google.cloud.next.communique.CommuniqueRepository;
import com.google.cloud.next.user.UserRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new NewsFeedListViewModelImpl on each get(). The providers are held, not resolved, until then.
 */
public final class HeaderItemsFactory implements Factory<NewsFeedListViewModelImpl> {
  private final Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider;

  private final Provider<CommuniqueRepository> configProvider;

  private final Provider<UserRepository> configProvider2;

  public HeaderItemsFactory(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<CommuniqueRepository> configProvider,
      Provider<UserRepository> configProvider2) {
    this.dataProvider = dataProvider;
    this.configProvider = configProvider;
    this.configProvider2 = configProvider2;
  }

  @Override
  public NewsFeedListViewModelImpl get() {
    // Here the CommuniqueRepository comes before the UserRepository, the reverse of
    // FeedListFactory. Keep this order in step with the NewsFeedListViewModelImpl constructor.
    return new NewsFeedListViewModelImpl(
        dataProvider.get(), configProvider.get(), configProvider2.get());
  }

  public static HeaderItemsFactory create(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<CommuniqueRepository> configProvider,
      Provider<UserRepository> configProvider2) {
    return new HeaderItemsFactory(dataProvider, configProvider, configProvider2);
  }
}
