/*
 * Declares a Dagger subcomponent whose nested builder yields an injector for the members of a
 * SplashActivity.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.splash.SplashActivity;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SplashActivityInjector extends AndroidInjector<SplashActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SplashActivity> {}
}
