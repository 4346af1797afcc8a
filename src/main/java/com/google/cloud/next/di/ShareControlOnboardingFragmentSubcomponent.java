/*
 * Dagger subcomponent for ShareControlOnboardingFragment: its AndroidInjector.Builder is seeded
 * with the fragment instance and builds the injector that sets that fragment's @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.connect.onboarding.ShareControlOnboardingFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for ShareControlOnboardingFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface ShareControlOnboardingFragmentSubcomponent extends AndroidInjector<ShareControlOnboardingFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<ShareControlOnboardingFragment> {}
}
