/*
 * Sets a BaseFragment's viewModelFactory field through the static injectViewModelFactory.
 * injectMembers changes nothing, so the field stays unset unless the static method is called.
 */
package com.google.cloud.next.appbar;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

public final class ViewModelFactoryInjector implements MembersInjector<BaseFragment> {

    public static void injectViewModelFactory(BaseFragment instance, ViewModelProvider.Factory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

    @Override
    public void injectMembers(BaseFragment instance) {
        // Fields are set through the static inject method.
    }
}
