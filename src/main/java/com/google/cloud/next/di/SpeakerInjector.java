/*
 * Declares a Dagger subcomponent whose nested builder creates an injector for the members of a
 * SpeakerDetailFragment.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.speakerdetail.SpeakerDetailFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SpeakerInjector extends AndroidInjector<SpeakerDetailFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SpeakerDetailFragment> {}
}
