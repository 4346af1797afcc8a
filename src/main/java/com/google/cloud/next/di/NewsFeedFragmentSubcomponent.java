package com.google.cloud.next.di;

import com.google.cloud.next.newsfeed.ui.NewsFeedFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for NewsFeedFragment. Its Builder is seeded with the fragment instance.
 */
public interface NewsFeedFragmentSubcomponent extends AndroidInjector<NewsFeedFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<NewsFeedFragment> {}
}
