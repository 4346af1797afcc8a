/*
 * Dagger subcomponent for TermsOnboardingFragment; its AndroidInjector.Builder is seeded with the
 * fragment and builds the injector whose inject() sets the fragment's @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.connect.onboarding.TermsOnboardingFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for TermsOnboardingFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface TermsOnboardingFragmentSubcomponent extends AndroidInjector<TermsOnboardingFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<TermsOnboardingFragment> {}
}
