/*
 * Dagger subcomponent that performs member injection on a SearchFaqFragment; its Builder takes the
 * fragment instance as its seed.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.faq.search.SearchFaqFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SearchFaqFragmentSubcomponent extends AndroidInjector<SearchFaqFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<SearchFaqFragment> {}
}
