/*
 * Dagger generates this subcomponent, and the injector it builds fills the `@Inject` members of
 * one `AuthenticationFragment` instance.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.AuthenticationFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for AuthenticationFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface AuthenticationFragmentSubcomponent extends AndroidInjector<AuthenticationFragment> {
    /**
     * The inherited `create(instance)` seeds the fragment and then calls `build()`, so the seed is
     * in place before injection.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AuthenticationFragment> {}
}
