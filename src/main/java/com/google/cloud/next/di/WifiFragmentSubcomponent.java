package com.google.cloud.next.di;

import com.google.cloud.next.wifi.WifiFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for WifiFragment. Its Builder is seeded with the fragment instance.
 */
public interface WifiFragmentSubcomponent extends AndroidInjector<WifiFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<WifiFragment> {}
}
