package com.google.cloud.next.di;

import com.google.cloud.next.ui.providers.CodeOfConductFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for CodeOfConductFragment; Builder is bound to the same type.
 */
public interface CardInjector extends AndroidInjector<CodeOfConductFragment> {

  abstract class Builder extends AndroidInjector.Builder<CodeOfConductFragment> {
  }
}
