package com.google.cloud.next.di;

import com.google.cloud.next.analytics.SocialShareIntentReceiver;
import dagger.android.AndroidInjector;

/**
 * Members injector for SocialShareIntentReceiver; Builder is bound to the same type.
 */
public interface SocialShareIntentReceiverInjector extends AndroidInjector<SocialShareIntentReceiver> {
  abstract class Builder extends AndroidInjector.Builder<SocialShareIntentReceiver> {}
}
