/*
 * Injects one `OfficeHoursFormFragment` using only the parent component's bindings, because this
 * subcomponent lists no modules.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.officehours.OfficeHoursFormFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for OfficeHoursFormFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface OfficeHoursFormFragmentSubcomponent extends AndroidInjector<OfficeHoursFormFragment> {
    /**
     * Seeding through `create(fragment)` also binds that fragment instance inside this
     * subcomponent, so its bindings can depend on it.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<OfficeHoursFormFragment> {}
}
