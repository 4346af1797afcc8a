package com.google.cloud.next.di;

import com.google.cloud.next.officehours.OfficeHoursTimeFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for OfficeHoursTimeFragment; Builder is bound to the same type.
 */
public interface DetailInjector extends AndroidInjector<OfficeHoursTimeFragment> {
    abstract class Builder extends AndroidInjector.Builder<OfficeHoursTimeFragment> {}
}
