/*
 * Dagger subcomponent that injects members into a BenefitsFragment; its Builder takes the fragment
 * instance as its seed.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.BenefitsFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface BenefitsFragmentSubcomponent extends AndroidInjector<BenefitsFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<BenefitsFragment> {}
}
