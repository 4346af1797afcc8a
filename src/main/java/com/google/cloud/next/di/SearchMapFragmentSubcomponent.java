/*
 * Dagger subcomponent that injects members into a SearchMapFragment; its Builder is seeded with
 * the fragment instance.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.map.ui.SearchMapFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SearchMapFragmentSubcomponent extends AndroidInjector<SearchMapFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<SearchMapFragment> {}
}
