package com.google.cloud.next.di;

import com.google.cloud.next.map.ui.MapFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Member injector for MapFragment. Its Builder is seeded with the fragment instance.
 */
@Subcomponent
public interface MapOverlayFragmentSubcomponent extends AndroidInjector<MapFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<MapFragment> {}
}
