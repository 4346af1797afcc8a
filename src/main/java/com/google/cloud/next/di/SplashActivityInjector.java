package com.google.cloud.next.di;

import com.google.cloud.next.ui.splash.SplashActivity;
import dagger.android.AndroidInjector;

/**
 * Members injector for SplashActivity; Builder is bound to the same type.
 */
public interface SplashActivityInjector extends AndroidInjector<SplashActivity> {
    abstract class Builder extends AndroidInjector.Builder<SplashActivity> {}
}
