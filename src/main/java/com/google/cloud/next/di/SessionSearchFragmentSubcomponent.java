/*
 * Dagger subcomponent for SessionSearchFragment; the AndroidInjector.Builder seeds it with the
 * fragment, so the built injector can fill that fragment's @Inject fields and methods.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.session.search.SessionSearchFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SessionSearchFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SessionSearchFragmentSubcomponent extends AndroidInjector<SessionSearchFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SessionSearchFragment> {}
}
