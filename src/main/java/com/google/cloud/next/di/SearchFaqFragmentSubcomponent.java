package com.google.cloud.next.di;

import com.google.cloud.next.faq.search.SearchFaqFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for SearchFaqFragment. Its Builder is seeded with the fragment instance.
 */
public interface SearchFaqFragmentSubcomponent extends AndroidInjector<SearchFaqFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<SearchFaqFragment> {}
}
