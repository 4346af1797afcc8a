/*
 * A dagger.android subcomponent that injects one `CodeOfConductFragment` instance with the
 * bindings from its parent component.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.providers.CodeOfConductFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for CodeOfConductFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface CodeOfConductFragmentSubcomponent extends AndroidInjector<CodeOfConductFragment> {

  /**
   * Callers use the inherited `create(fragment)`, which seeds the instance and builds in one call
   * rather than in two.
   */
  @Subcomponent.Builder

  abstract class Builder extends AndroidInjector.Builder<CodeOfConductFragment> {
  }
}
