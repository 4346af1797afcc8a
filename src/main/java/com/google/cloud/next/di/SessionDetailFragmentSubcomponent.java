/*
 * Dagger subcomponent that injects one SessionDetailFragment: its Builder is seeded with that
 * fragment and builds the AndroidInjector whose inject() sets the @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.session.detail.SessionDetailFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SessionDetailFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SessionDetailFragmentSubcomponent extends AndroidInjector<SessionDetailFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<SessionDetailFragment> {}
}
