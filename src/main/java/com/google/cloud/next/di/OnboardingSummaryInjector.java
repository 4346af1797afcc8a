package com.google.cloud.next.di;

import com.google.cloud.next.ui.onboarding.TermsOfServiceFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for TermsOfServiceFragment; Builder is bound to the same type.
 */
public interface OnboardingSummaryInjector extends AndroidInjector<TermsOfServiceFragment> {
    abstract class Builder extends AndroidInjector.Builder<TermsOfServiceFragment> {}
}
