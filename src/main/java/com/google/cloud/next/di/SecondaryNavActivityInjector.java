/*
 * Declares a Dagger subcomponent for injecting a SecondaryNavActivity. It installs
 * AppUiModule.SecondaryNavigatorModule, so that module's bindings add to those inherited from the
 * parent.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = AppUiModule.SecondaryNavigatorModule.class)
public interface SecondaryNavActivityInjector extends AndroidInjector<SecondaryNavActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SecondaryNavActivity> {}
}
