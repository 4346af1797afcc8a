/*
 * Declares a Dagger subcomponent that injects the members of a NextFirebaseMessagingService,
 * created through its nested AndroidInjector builder.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.push.NextFirebaseMessagingService;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FirebaseMessagingServiceInjector extends AndroidInjector<NextFirebaseMessagingService> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<NextFirebaseMessagingService> {}
}
