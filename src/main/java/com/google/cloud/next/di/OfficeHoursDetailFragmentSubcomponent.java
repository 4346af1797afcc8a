/*
 * Dagger subcomponent that injects dependencies into an OfficeHoursDetailFragment; its Builder is
 * seeded with that fragment instance before build().
 */
package com.google.cloud.next.di;

import com.google.cloud.next.officehours.OfficeHoursDetailFragment;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface OfficeHoursDetailFragmentSubcomponent extends AndroidInjector<OfficeHoursDetailFragment> {
  @Subcomponent.Builder
  public abstract static class Builder extends AndroidInjector.Builder<OfficeHoursDetailFragment> {}
}
