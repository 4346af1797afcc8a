/*
 * Dagger subcomponent that injects members into a FaqFragment; its Builder is seeded with that
 * fragment.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.faq.FaqFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface FaqFragmentSubcomponent extends AndroidInjector<FaqFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<FaqFragment> {}
}
