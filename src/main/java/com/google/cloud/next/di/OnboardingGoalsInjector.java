package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.OnboardingNotificationFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for OnboardingNotificationFragment; Builder is bound to the same type.
 */
public interface OnboardingGoalsInjector extends AndroidInjector<OnboardingNotificationFragment> {
    abstract class Builder extends AndroidInjector.Builder<OnboardingNotificationFragment> {}
}
