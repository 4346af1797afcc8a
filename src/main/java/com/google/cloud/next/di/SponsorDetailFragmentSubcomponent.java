/*
 * Dagger subcomponent that injects a SponsorDetailFragment: the Builder receives the fragment
 * instance and builds the AndroidInjector that fills its @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.detail.viewmodel.SponsorDetailFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SponsorDetailFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SponsorDetailFragmentSubcomponent extends AndroidInjector<SponsorDetailFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SponsorDetailFragment> {}
}
