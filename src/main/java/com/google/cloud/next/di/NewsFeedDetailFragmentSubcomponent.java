package com.google.cloud.next.di;

import com.google.cloud.next.newsfeed.detail.NewsFeedDetailFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for NewsFeedDetailFragment. Its Builder is seeded with the fragment instance.
 */
public interface NewsFeedDetailFragmentSubcomponent extends AndroidInjector<NewsFeedDetailFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<NewsFeedDetailFragment> {}
}
