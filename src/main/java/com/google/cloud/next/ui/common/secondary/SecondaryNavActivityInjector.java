package com.google.cloud.next.ui.common.secondary;

import dagger.MembersInjector;
import com.google.cloud.next.contact.UserPreferences;

import MembersInjector;

/**
 * A {@link b_2} to inject dependencies into {@link SecondaryNavActivity} objects.
 */
public final class SecondaryNavActivityInjector implements b_2<SecondaryNavActivity> {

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
}
