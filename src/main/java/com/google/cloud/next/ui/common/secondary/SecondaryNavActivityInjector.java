package com.google.cloud.next.ui.common.secondary;

import com.google.cloud.next.contact.UserPreferences;

import dagger.MembersInjector;

/**
 * A {@link MembersInjector} to inject dependencies into {@link SecondaryNavActivity} objects.
 */
public final class SecondaryNavActivityInjector implements MembersInjector<SecondaryNavActivity> {

    public static void injectNavigator(SecondaryNavActivity instance, SecondaryNavNavigator navigator) {
        instance.navigator = navigator;
    }

    /**
     * Stores the UserPreferences in the activity's field named factory.
     */
    public static void injectAccountManager(
            SecondaryNavActivity instance, UserPreferences preferencesRepository) {
        instance.factory = preferencesRepository;
    }

    @Override
    public void injectMembers(SecondaryNavActivity instance) {
        // Fields are set through the static inject methods.
    }
}
