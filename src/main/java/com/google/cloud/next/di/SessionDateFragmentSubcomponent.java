/*
 * Dagger subcomponent for SessionDateFragment: the AndroidInjector.Builder takes the fragment
 * instance, build() creates the injector, and inject() fills the fragment's @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.agenda.viewmodel.SessionDateFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SessionDateFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SessionDateFragmentSubcomponent extends AndroidInjector<SessionDateFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SessionDateFragment> {}
}
