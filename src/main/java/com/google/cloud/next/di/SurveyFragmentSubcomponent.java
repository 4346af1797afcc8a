package com.google.cloud.next.di;

import com.google.cloud.next.survey.ui.SurveyFragment;

import dagger.android.AndroidInjector;

/**
 * Member injector for SurveyFragment. Its Builder is seeded with the fragment instance.
 */
public interface SurveyFragmentSubcomponent extends AndroidInjector<SurveyFragment> {
  public abstract static class Builder extends AndroidInjector.Builder<SurveyFragment> {}
}
