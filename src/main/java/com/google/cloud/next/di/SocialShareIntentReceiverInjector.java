/*
 * Declares a Dagger subcomponent that injects the members of a SocialShareIntentReceiver, built
 * through its nested AndroidInjector builder.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.analytics.SocialShareIntentReceiver;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SocialShareIntentReceiverInjector extends AndroidInjector<SocialShareIntentReceiver> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<SocialShareIntentReceiver> {}
}
