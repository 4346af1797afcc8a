package com.google.cloud.next.di;

import com.google.cloud.next.officehours.OfficeHoursFormFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for OfficeHoursFormFragment; Builder is bound to the same type.
 */
public interface ProfileInjector extends AndroidInjector<OfficeHoursFormFragment> {
    abstract class Builder extends AndroidInjector.Builder<OfficeHoursFormFragment> {}
}
