/*
 * Declares a Dagger subcomponent whose nested AndroidInjector builder produces an injector for the
 * members of a ProfileDetailFragment.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.ui.profile.detail.ProfileDetailFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ProfileDetailInjector extends AndroidInjector<ProfileDetailFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ProfileDetailFragment> {}
}
