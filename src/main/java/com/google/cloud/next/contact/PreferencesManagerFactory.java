/*
 * Produces UserPreferences objects for Dagger from a Context provider; get() fetches the context
 * and constructs a fresh UserPreferences each time.
 */
package com.google.cloud.next.contact;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PreferencesManagerFactory implements Factory<UserPreferences> {
  private final Provider<Context> contextProvider;

  public PreferencesManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PreferencesManagerFactory create(Provider<Context> contextProvider) {
    return new PreferencesManagerFactory(contextProvider);
  }



  /**
   * Static alternative to get() for callers holding a Context; the factory's provider is not
   * consulted.
   */
  public static UserPreferences newPreferencesManager(Context context) {  return new UserPreferences(context);}

  @Override
  public UserPreferences get() {
    return new UserPreferences(contextProvider.get());
  }

}
