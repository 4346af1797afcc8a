package com.google.cloud.next.di;

import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity;
import dagger.android.AndroidInjector;

/**
 * Members injector for SecondaryNavActivity; Builder is bound to the same type.
 */
public interface SecondaryNavActivityInjector extends AndroidInjector<SecondaryNavActivity> {
    abstract class Builder extends AndroidInjector.Builder<SecondaryNavActivity> {}
}
