/*
 * Dagger subcomponent for SpeakerSearchFragment; the AndroidInjector.Builder takes the fragment as
 * seed, then build() returns the injector whose inject() sets its @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.speaker.search.SpeakerSearchFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SpeakerSearchFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SpeakerSearchFragmentSubcomponent extends AndroidInjector<SpeakerSearchFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SpeakerSearchFragment> {}
}
