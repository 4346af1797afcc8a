/*
 * Supplies a new FaqViewModelImpl on each get() by pulling one AlertViewModel and one
 * ExperienceRepository from the stored providers. The constructor and the static create only store
 * the providers, so nothing is resolved until get() runs.
 */
package com.google.cloud.next.faq;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DetailDataFactory implements Factory<FaqViewModelImpl> {
  private final Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider;

  private final Provider<com.google.cloud.next.di.content.ExperienceRepository> analyticsProvider;

  public DetailDataFactory(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<com.google.cloud.next.di.content.ExperienceRepository> analyticsProvider) {
    this.dataProvider = dataProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public FaqViewModelImpl get() {
    // Java evaluates the arguments left to right, so dataProvider is resolved before
    // analyticsProvider.
    return new FaqViewModelImpl(dataProvider.get(), analyticsProvider.get());
  }

  public static DetailDataFactory create(
      Provider<com.google.cloud.next.ui.alert.AlertViewModel> dataProvider,
      Provider<com.google.cloud.next.di.content.ExperienceRepository> analyticsProvider) {
    return new DetailDataFactory(dataProvider, analyticsProvider);
  }
}
