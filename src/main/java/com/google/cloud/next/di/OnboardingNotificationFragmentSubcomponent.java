/*
 * Dagger generates this subcomponent to inject an `OnboardingNotificationFragment`, so every
 * member it injects must already be bound in the parent component.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.OnboardingNotificationFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for OnboardingNotificationFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface OnboardingNotificationFragmentSubcomponent extends AndroidInjector<OnboardingNotificationFragment> {
    /**
     * The inherited `create(fragment)` runs the seed step before `build()`, so the fragment is in
     * place as a binding for the injection that follows.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<OnboardingNotificationFragment> {}
}
