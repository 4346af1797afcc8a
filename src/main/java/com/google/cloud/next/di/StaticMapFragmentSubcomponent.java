/*
 * Dagger subcomponent that injects members into a StaticMapFragment; its Builder is seeded with
 * that fragment instance.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.map.ui.StaticMapFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface StaticMapFragmentSubcomponent extends AndroidInjector<StaticMapFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<StaticMapFragment> {}
}
