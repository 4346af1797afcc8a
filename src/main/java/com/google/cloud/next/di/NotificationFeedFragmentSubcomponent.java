/*
 * Dagger subcomponent that performs member injection on a NotificationFeedFragment; its Builder
 * takes the fragment instance as its seed before building.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.notifications.NotificationFeedFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface NotificationFeedFragmentSubcomponent extends AndroidInjector<NotificationFeedFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<NotificationFeedFragment> {}
}
