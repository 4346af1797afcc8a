/*
 * Dagger subcomponent that injects dependencies into a TabbedContainerFragment; its Builder is
 * seeded with that fragment instance.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.appbar.TabbedContainerFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TabbedContainerFragmentSubcomponent extends AndroidInjector<TabbedContainerFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<TabbedContainerFragment> {}
}
