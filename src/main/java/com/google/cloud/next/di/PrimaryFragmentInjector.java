package com.google.cloud.next.di;

import com.google.cloud.next.checkin.SessionCheckInFragment;
import dagger.android.AndroidInjector;

/**
 * Members injector for SessionCheckInFragment; Builder is bound to the same type.
 */
public interface PrimaryFragmentInjector extends AndroidInjector<SessionCheckInFragment> {
    abstract class Builder extends AndroidInjector.Builder<SessionCheckInFragment> {}
}
