package com.google.cloud.next.di;

import com.google.cloud.next.ui.profile.detail.ProfileDetailFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for ProfileDetailFragment; Builder is bound to the same type.
 */
public interface ProfileDetailInjector extends AndroidInjector<ProfileDetailFragment> {
    abstract class Builder extends AndroidInjector.Builder<ProfileDetailFragment> {}
}
