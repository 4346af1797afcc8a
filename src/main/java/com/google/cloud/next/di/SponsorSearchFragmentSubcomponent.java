/*
 * Dagger subcomponent that injects dependencies into a SponsorSearchFragment; its Builder is
 * seeded with the fragment instance.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.sponsorsearch.SponsorSearchFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SponsorSearchFragmentSubcomponent extends AndroidInjector<SponsorSearchFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<SponsorSearchFragment> {}
}
