/*
 * Dagger subcomponent that injects members into a TermsOfServiceFragment; its Builder takes the
 * fragment instance as its seed before building.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.termsofservice.TermsOfServiceFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface TermsOfServiceFragmentSubcomponent extends AndroidInjector<TermsOfServiceFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<TermsOfServiceFragment> {}
}
