/*
 * Subcomponent whose generated injector fills the `@Inject` fields of an
 * `OnboardingBenefitsFragment` from the parent graph; it adds no modules of its own.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.OnboardingBenefitsFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for OnboardingBenefitsFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface OnboardingBenefitsFragmentSubcomponent extends AndroidInjector<OnboardingBenefitsFragment> {
    /**
     * The seeded fragment becomes a binding inside this subcomponent, and `create(fragment)` seeds
     * and builds in one call.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<OnboardingBenefitsFragment> {}
}
