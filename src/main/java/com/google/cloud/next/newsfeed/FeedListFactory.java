/*
 * Produces a new NewsFeedViewModel on each get() from an AlertViewModel, a UserRepository and a
 * CommuniqueRepository, each taken from a stored provider. The constructor and create only hold
 * the providers.
 */
package com.google.cloud.next.newsfeed;

import com.google.cloud.next.communique.CommuniqueRepository;
import com.google.cloud.next.user.UserRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FeedListFactory implements Factory<NewsFeedViewModel> {
  private final Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider;

  private final Provider<UserRepository> configProvider;

  private final Provider<CommuniqueRepository> adapterProvider;

  public FeedListFactory(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<UserRepository> configProvider,
      Provider<CommuniqueRepository> adapterProvider) {
    this.dataProvider = dataProvider;
    this.configProvider = configProvider;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public NewsFeedViewModel get() {
    // The order here is AlertViewModel, then UserRepository, then CommuniqueRepository, resolved
    // left to right. A failure in any provider means the view model is not built.
    return new NewsFeedViewModel(
        dataProvider.get(), configProvider.get(), adapterProvider.get());
  }

  public static FeedListFactory create(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<UserRepository> configProvider,
      Provider<CommuniqueRepository> adapterProvider) {
    // Same result as the constructor.
    return new FeedListFactory(dataProvider, configProvider, adapterProvider);
  }
}
