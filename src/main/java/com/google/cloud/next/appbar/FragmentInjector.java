/*
 * Copies a dispatching Android injector and a view model factory into a BaseActivity's fields
 * through two static setters. injectMembers sets nothing itself, so callers must call the static
 * methods.
 */
package com.google.cloud.next.appbar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

public final class FragmentInjector implements MembersInjector<BaseActivity> {

    public static void injectDispatchingAndroidInjector(
            BaseActivity instance, DispatchingAndroidInjector<Object> dispatchingAndroidInjector) {
        instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
    }

    /**
     * Each call overwrites the field, and a null factory is stored as it is.
     */
    public static void injectViewModelFactory(BaseActivity instance, ViewModelProvider.Factory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

    @Override
    public void injectMembers(BaseActivity instance) {
        // Fields are set through the static inject methods.
    }
}
