/*
 * Dagger subcomponent that injects members into a NewsFeedFragment; its Builder is seeded with
 * that fragment instance.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.newsfeed.ui.NewsFeedFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface NewsFeedFragmentSubcomponent extends AndroidInjector<NewsFeedFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<NewsFeedFragment> {}
}
