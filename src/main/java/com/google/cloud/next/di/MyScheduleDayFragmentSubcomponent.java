/*
 * Dagger subcomponent that performs member injection on a MyScheduleDayFragment; its Builder takes
 * that fragment as its seed.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.myschedule.MyScheduleDayFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface MyScheduleDayFragmentSubcomponent extends AndroidInjector<MyScheduleDayFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<MyScheduleDayFragment> {}
}
