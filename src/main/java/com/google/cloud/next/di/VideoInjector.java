package com.google.cloud.next.di;

import com.google.cloud.next.detail.viewmodel.SponsorDetailFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for SponsorDetailFragment; Builder is bound to the same type.
 */
public interface VideoInjector extends AndroidInjector<SponsorDetailFragment> {
    abstract class Builder extends AndroidInjector.Builder<SponsorDetailFragment> {}
}
