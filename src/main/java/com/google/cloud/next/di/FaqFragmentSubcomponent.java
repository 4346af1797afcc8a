package com.google.cloud.next.di;

import com.google.cloud.next.faq.FaqFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for FaqFragment. Its Builder is seeded with the fragment instance.
 */
public interface FaqFragmentSubcomponent extends AndroidInjector<FaqFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<FaqFragment> {}
}
