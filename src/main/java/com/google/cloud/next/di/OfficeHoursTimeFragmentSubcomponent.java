/*
 * Dagger subcomponent that injects an `OfficeHoursTimeFragment`, taking every binding it needs
 * from the enclosing component.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.officehours.OfficeHoursTimeFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for OfficeHoursTimeFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface OfficeHoursTimeFragmentSubcomponent extends AndroidInjector<OfficeHoursTimeFragment> {
    /**
     * `AndroidInjector.Builder.create(fragment)` seeds the instance and then calls `build()`,
     * giving an injector ready for `inject(fragment)`.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<OfficeHoursTimeFragment> {}
}
