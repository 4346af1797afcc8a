/*
 * Declares a Dagger subcomponent for injecting a PrimaryNavActivity. It installs
 * AppUiModule.PrimaryNavigatorModule, so that module's bindings add to those inherited from the
 * parent.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.common.primary.PrimaryNavActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = AppUiModule.PrimaryNavigatorModule.class)
public interface PrimaryNavActivityInjector extends AndroidInjector<PrimaryNavActivity> {
  @Subcomponent.Builder
  abstract class Builder extends AndroidInjector.Builder<PrimaryNavActivity> {
  }
}
