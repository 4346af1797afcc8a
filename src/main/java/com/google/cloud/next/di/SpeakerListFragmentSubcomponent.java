/*
 * Dagger subcomponent whose Builder is seeded with a SpeakerListFragment and builds the
 * AndroidInjector that fills the fragment's @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.speakerlist.SpeakerListFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SpeakerListFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SpeakerListFragmentSubcomponent extends AndroidInjector<SpeakerListFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SpeakerListFragment> {}
}
