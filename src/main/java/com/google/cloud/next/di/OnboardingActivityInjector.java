/*
 * Declares a Dagger subcomponent whose nested builder creates an injector for the members of an
 * OnboardingActivity.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.OnboardingActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface OnboardingActivityInjector extends AndroidInjector<OnboardingActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<OnboardingActivity> {}
}
