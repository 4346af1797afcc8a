package com.google.cloud.next.faq;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new FaqListViewModelImpl on every get(). The providers are only stored here, so nothing is
 * resolved before get() runs.
 */
public final class DetailViewFactory implements Factory<FaqListViewModelImpl> {
  private final Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider;

  private final Provider<com.google.cloud.next.di.content.ExperienceRepository>
      analyticsProvider;

  public DetailViewFactory(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<com.google.cloud.next.di.content.ExperienceRepository> analyticsProvider) {
    this.dataProvider = dataProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public FaqListViewModelImpl get() {
    // Argument order must match the FaqListViewModelImpl constructor: the AlertViewModel goes first,
    // then the ExperienceRepository that analyticsProvider supplies.
    return new FaqListViewModelImpl(dataProvider.get(), analyticsProvider.get());
  }

  public static DetailViewFactory create(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<com.google.cloud.next.di.content.ExperienceRepository> analyticsProvider) {
    return new DetailViewFactory(dataProvider, analyticsProvider);
  }
}
