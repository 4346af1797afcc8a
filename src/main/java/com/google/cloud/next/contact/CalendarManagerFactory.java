/*
 * Supplies CalendarEventSyncer objects to Dagger from a Context provider and a UserPreferences
 * provider. Each get() asks both providers and builds a new syncer, so any reuse depends on how
 * those providers are scoped.
 */
package com.google.cloud.next.contact;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CalendarManagerFactory implements Factory<CalendarEventSyncer> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<UserPreferences> preferencesManagerProvider;

  public CalendarManagerFactory(Provider<Context> applicationContextProvider,
      Provider<UserPreferences> preferencesManagerProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static CalendarManagerFactory create(Provider<Context> applicationContextProvider,
      Provider<UserPreferences> preferencesManagerProvider) {
    return new CalendarManagerFactory(applicationContextProvider, preferencesManagerProvider);
  }



  /**
   * Builds a syncer directly from given values and bypasses the stored providers; the arguments
   * pass through in the same order that get() uses.
   */
  public static CalendarEventSyncer newCalendarManager(Context applicationContext, UserPreferences preferencesManager) {  return new CalendarEventSyncer(applicationContext, preferencesManager);}

  @Override
  public CalendarEventSyncer get() {
    return new CalendarEventSyncer(applicationContextProvider.get(), preferencesManagerProvider.get());
  }

}
