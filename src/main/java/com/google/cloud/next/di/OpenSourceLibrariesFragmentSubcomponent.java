/*
 * Dagger subcomponent whose injector fills the `@Inject` members of an
 * `OpenSourceLibrariesFragment` using only the parent component's bindings.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.openlibraries.OpenSourceLibrariesFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for OpenSourceLibrariesFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface OpenSourceLibrariesFragmentSubcomponent extends AndroidInjector<OpenSourceLibrariesFragment> {
  /**
   * `AndroidInjector.Builder` seeds the fragment through `create(fragment)`, which then calls
   * `build()`, so the seed always comes first.
   */
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<OpenSourceLibrariesFragment> {}
}
