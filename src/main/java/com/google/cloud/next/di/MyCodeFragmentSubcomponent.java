package com.google.cloud.next.di;

import com.google.cloud.next.injection.messaging.MyCodeFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for MyCodeFragment. Its Builder is seeded with the fragment instance.
 */
public interface MyCodeFragmentSubcomponent extends AndroidInjector<MyCodeFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<MyCodeFragment> {}
}
