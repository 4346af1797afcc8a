/*
 * Dagger subcomponent whose injector fills the `@Inject` members of a `FaqDetailFragment` from
 * bindings in the parent component.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.faq.FaqDetailFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for FaqDetailFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface FaqDetailFragmentSubcomponent extends AndroidInjector<FaqDetailFragment> {
    /**
     * The inherited `create(fragment)` seeds this fragment and builds the injector, so callers
     * never call `build()` unseeded.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<FaqDetailFragment> {}
}
