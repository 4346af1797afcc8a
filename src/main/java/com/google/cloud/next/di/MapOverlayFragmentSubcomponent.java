package com.google.cloud.next.di;

import com.google.cloud.next.feature.map.MapOverlayFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for MapOverlayFragment. Its Builder is seeded with the fragment instance.
 */
public interface MapOverlayFragmentSubcomponent extends AndroidInjector<MapOverlayFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<MapOverlayFragment> {}
}
