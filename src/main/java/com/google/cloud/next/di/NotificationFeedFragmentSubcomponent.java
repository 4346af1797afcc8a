package com.google.cloud.next.di;

import com.google.cloud.next.notifications.NotificationFeedFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for NotificationFeedFragment. Its Builder is seeded with the fragment instance.
 */
public interface NotificationFeedFragmentSubcomponent extends AndroidInjector<NotificationFeedFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<NotificationFeedFragment> {}
}
