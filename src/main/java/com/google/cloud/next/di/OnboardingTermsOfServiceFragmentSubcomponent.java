/*
 * Injects a `TermsOfServiceFragment`, although the subcomponent's name says
 * OnboardingTermsOfService; the generic argument decides which fragment it handles.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.TermsOfServiceFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for TermsOfServiceFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface OnboardingTermsOfServiceFragmentSubcomponent extends AndroidInjector<TermsOfServiceFragment> {
    /**
     * `create(fragment)` seeds the `TermsOfServiceFragment` and builds the injector; the seeded
     * fragment is then bound within this subcomponent.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<TermsOfServiceFragment> {}
}
