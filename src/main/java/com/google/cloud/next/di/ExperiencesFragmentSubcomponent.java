/*
 * Subcomponent for `ExperiencesFragment` with no modules of its own, so each injected member must
 * already be bound by the parent.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.experiences.ExperiencesFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for ExperiencesFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface ExperiencesFragmentSubcomponent extends AndroidInjector<ExperiencesFragment> {
    /**
     * `create(fragment)` comes from `AndroidInjector.Builder`; it seeds the instance before
     * `build()` returns the injector.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ExperiencesFragment> {}
}
