/*
 * Builds a new ContentListViewModel on each get() call from the alert model, an
 * ExperienceRepository and the analytics tracker. Each provider is resolved once per call, while
 * create and the constructor only store the three providers.
 */
package com.google.cloud.next.experiences;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.di.content.ExperienceRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FooterFactory implements Factory<ContentListViewModel> {
  private final Provider<AlertViewModel> repository;

  private final Provider<ExperienceRepository> resources;

  private final Provider<AnalyticsTracker> tracker;

  public FooterFactory(Provider<AlertViewModel> repository,
      Provider<ExperienceRepository> resources, Provider<AnalyticsTracker> tracker) {
    this.repository = repository;
    this.resources = resources;
    this.tracker = tracker;
  }

  @Override
  public ContentListViewModel get() {
    // The order here must match the ContentListViewModel constructor: alert model,
    // ExperienceRepository, then tracker.
    return new ContentListViewModel(repository.get(), resources.get(), tracker.get());
  }

  public static FooterFactory create(Provider<AlertViewModel> repository,
      Provider<ExperienceRepository> resources, Provider<AnalyticsTracker> tracker) {
    return new FooterFactory(repository, resources, tracker);
  }
}
