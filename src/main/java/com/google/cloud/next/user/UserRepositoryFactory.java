/*
 * Builds UserRepositoryImpl instances for Dagger from six providers: ContactService, FirebaseAuth,
 * UserPreferences, AnalyticsTracker, ErrorEventBus and the application Context. get() asks each
 * provider once, in that constructor order, and passes the values straight into a new repository.
 * The factory keeps no instance of its own, so whether one repository is shared depends on how
 * this factory is wrapped in the graph.
 */
package com.google.cloud.next.user;

import android.content.Context;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.contact.ContactService;
import com.google.cloud.next.contact.UserPreferences;
import com.google.cloud.next.result.ErrorEventBus;
import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UserRepositoryFactory implements Factory<UserRepositoryImpl> {
  /**
   * Provides the ContactService that is passed as the repository's first constructor argument.
   */
  private final Provider<ContactService> apiClientProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<UserPreferences> preferencesManagerProvider;

  private final Provider<AnalyticsTracker> analyticsManagerProvider;

  private final Provider<ErrorEventBus> eventBusProvider;

  /**
   * Provides the Context handed to the repository as its last argument.
   */
  private final Provider<Context> applicationContextProvider;

  public UserRepositoryFactory(Provider<ContactService> apiClientProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<UserPreferences> preferencesManagerProvider,
      Provider<AnalyticsTracker> analyticsManagerProvider, Provider<ErrorEventBus> eventBusProvider,
      Provider<Context> applicationContextProvider) {
    this.apiClientProvider = apiClientProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  public static UserRepositoryFactory create(Provider<ContactService> apiClientProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<UserPreferences> preferencesManagerProvider,
      Provider<AnalyticsTracker> analyticsManagerProvider, Provider<ErrorEventBus> eventBusProvider,
      Provider<Context> applicationContextProvider) {
    return new UserRepositoryFactory(apiClientProvider, firebaseAuthProvider, preferencesManagerProvider, analyticsManagerProvider, eventBusProvider, applicationContextProvider);
  }



  /**
   * Static construction path for callers that already hold all six values; it skips every
   * provider, and the argument order must match the constructor exactly.
   */
  public static UserRepositoryImpl newUserRepositoryImpl(ContactService api, FirebaseAuth firebaseAuth, UserPreferences preferencesManager, AnalyticsTracker analyticsManager, ErrorEventBus eventBus, Context applicationContext) {  return new UserRepositoryImpl(api, firebaseAuth, preferencesManager, analyticsManager, eventBus, applicationContext);}

  @Override
  public UserRepositoryImpl get() {
    // Java evaluates these provider calls left to right, so a provider that throws stops
    // construction before the later providers are queried.
    return new UserRepositoryImpl(apiClientProvider.get(), firebaseAuthProvider.get(), preferencesManagerProvider.get(), analyticsManagerProvider.get(), eventBusProvider.get(), applicationContextProvider.get());
  }

}
