/*
 * Dagger subcomponent that performs member injection on a SponsorListFragment; its Builder takes
 * that fragment as its seed.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.sponsorlist.SponsorListFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SponsorListFragmentSubcomponent extends AndroidInjector<SponsorListFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<SponsorListFragment> {}
}
