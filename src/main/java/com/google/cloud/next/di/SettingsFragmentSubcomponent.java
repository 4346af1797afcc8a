/*
 * Dagger subcomponent whose Builder takes a SettingsFragment, builds the AndroidInjector for it,
 * and lets inject() fill the fragment's @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.settings.SettingsFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SettingsFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<SettingsFragment> {
  }
}
