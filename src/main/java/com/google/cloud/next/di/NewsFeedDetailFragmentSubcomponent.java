/*
 * Dagger subcomponent that injects dependencies into a NewsFeedDetailFragment; its Builder is
 * seeded with the fragment instance before build().
 */
package com.google.cloud.next.di;

import com.google.cloud.next.newsfeed.detail.NewsFeedDetailFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface NewsFeedDetailFragmentSubcomponent extends AndroidInjector<NewsFeedDetailFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<NewsFeedDetailFragment> {}
}
