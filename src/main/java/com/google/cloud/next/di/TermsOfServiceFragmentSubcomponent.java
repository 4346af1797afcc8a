package com.google.cloud.next.di;

import com.google.cloud.next.termsofservice.TermsOfServiceFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for TermsOfServiceFragment. Its Builder is seeded with the fragment instance.
 */
public interface TermsOfServiceFragmentSubcomponent extends AndroidInjector<TermsOfServiceFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<TermsOfServiceFragment> {}
}
