/*
 * Dagger subcomponent that injects dependencies into a WifiFragment; its Builder is seeded with
 * that fragment.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.wifi.WifiFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface WifiFragmentSubcomponent extends AndroidInjector<WifiFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<WifiFragment> {}
}
