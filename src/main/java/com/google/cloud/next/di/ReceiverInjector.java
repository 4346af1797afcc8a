package com.google.cloud.next.di;

import com.google.cloud.next.ui.injection.AboutFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for AboutFragment; Builder is bound to the same type.
 */
public interface ReceiverInjector extends AndroidInjector<AboutFragment> {

  abstract class Builder extends AndroidInjector.Builder<AboutFragment> {
  }
}
