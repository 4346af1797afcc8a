/*
 * Dagger subcomponent whose Builder receives a SessionCheckInFragment as its seed instance and
 * builds the injector that fills that fragment's @Inject members.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.checkin.SessionCheckInFragment;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Members injector for SessionCheckInFragment; Builder is bound to the same type.
 */
@Subcomponent
public interface SessionCheckInFragmentSubcomponent extends AndroidInjector<SessionCheckInFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SessionCheckInFragment> {}
}
