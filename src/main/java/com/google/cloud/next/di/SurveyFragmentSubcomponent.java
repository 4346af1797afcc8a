/*
 * Dagger subcomponent that performs member injection on a SurveyFragment; its Builder takes the
 * fragment instance as its seed.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.survey.ui.SurveyFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SurveyFragmentSubcomponent extends AndroidInjector<SurveyFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<SurveyFragment> {}
}
