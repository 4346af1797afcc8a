/*
 * Supplies ExperiencesViewModelImpl instances. get() is the only place its two providers are
 * resolved, and the view model receives no analytics tracker, whereas HeaderInjector in this
 * package delivers a tracker to ExperiencesFragment.
 */
package com.google.cloud.next.experiences;

import com.google.cloud.next.di.content.ExperienceRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new ExperiencesViewModelImpl on each get() call from the alert model and an
 * ExperienceRepository.
 */
public final class HeaderFactory implements Factory<ExperiencesViewModelImpl> {
  private final Provider<AlertViewModel> repository;

  private final Provider<ExperienceRepository> resources;

  public HeaderFactory(Provider<AlertViewModel> repository,
      Provider<ExperienceRepository> resources) {
    this.repository = repository;
    this.resources = resources;
  }

  @Override
  public ExperiencesViewModelImpl get() {
    // The alert model comes first, then the ExperienceRepository, as the view model constructor
    // expects.
    return new ExperiencesViewModelImpl(repository.get(), resources.get());
  }

  public static HeaderFactory create(Provider<AlertViewModel> repository,
      Provider<ExperienceRepository> resources) {
    return new HeaderFactory(repository, resources);
  }
}
