/*
 * Dagger generates this subcomponent, and its injector fills the `@Inject` fields of a
 * `SelectLocationFragment` from the parent graph.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.SelectLocationFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SelectLocationFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SelectLocationFragmentSubcomponent extends AndroidInjector<SelectLocationFragment> {
    /**
     * `create(fragment)` seeds the instance before `build()` returns the injector, so the fragment
     * is bound before injection runs.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SelectLocationFragment> {}
}
