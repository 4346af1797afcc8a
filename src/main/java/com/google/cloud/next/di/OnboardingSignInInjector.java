package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.SelectLocationFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for SelectLocationFragment; Builder is bound to the same type.
 */
public interface OnboardingSignInInjector extends AndroidInjector<SelectLocationFragment> {
    abstract class Builder extends AndroidInjector.Builder<SelectLocationFragment> {}
}
