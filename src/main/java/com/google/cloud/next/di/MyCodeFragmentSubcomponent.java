/*
 * Dagger subcomponent that injects dependencies into a MyCodeFragment; its Builder is seeded with
 * the fragment instance.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.injection.messaging.MyCodeFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface MyCodeFragmentSubcomponent extends AndroidInjector<MyCodeFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<MyCodeFragment> {}
}
