/*
 * Dagger subcomponent that injects an AboutFragment; AppUiModule binds its Builder, an
 * AndroidInjector.Factory, as the AboutFragment entry.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.injection.AboutFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for AboutFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface AboutFragmentSubcomponent extends AndroidInjector<AboutFragment> {

  @Subcomponent.Builder

  abstract class Builder extends AndroidInjector.Builder<AboutFragment> {
  }
}
