package com.google.cloud.next.di;

import com.google.cloud.next.sponsorlist.SponsorListFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for SponsorListFragment. Its Builder is seeded with the fragment instance.
 */
public interface SponsorListFragmentSubcomponent extends AndroidInjector<SponsorListFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<SponsorListFragment> {}
}
