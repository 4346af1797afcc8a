/*
 * Dagger subcomponent that performs member injection on a FilterFragment; its Builder is seeded
 * with that fragment.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.filters.FilterFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FilterFragmentSubcomponent extends AndroidInjector<FilterFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<FilterFragment> {}
}
