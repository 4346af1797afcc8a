/*
 * Turns three providers into a ContactRepository: get asks the contact service, SessionApi and
 * user repository providers for one value each, in that order, and passes them positionally to the
 * static builder.
 */
package com.google.cloud.next.contact.model;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.google.cloud.next.contact.ContactService;
import com.google.cloud.next.contact.SessionApi;
import com.google.cloud.next.user.UserRepository;

/**
 * Every get builds a new ContactRepository from the three stored sources. This class caches
 * nothing.
 */
public final class ContactRepositoryFactory implements Factory<ContactRepository> {
  private final Provider<ContactService> apiClientProvider;

  private final Provider<SessionApi> firestoreDatasourceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * The three parameter types all differ, so passing providers in the wrong order fails to compile
   * rather than mixing them up.
   */
  public ContactRepositoryFactory(Provider<ContactService> apiClientProvider,
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.apiClientProvider = apiClientProvider;
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ContactRepository get() {
    // Providers are read at each call rather than at construction, so an error from any of them
    // surfaces here; if the first throws, the later two are not asked.
    return newContactRepositoryImpl(apiClientProvider.get(), firestoreDatasourceProvider.get(), userRepositoryProvider.get());
  }

  public static ContactRepositoryFactory create(Provider<ContactService> apiClientProvider,
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new ContactRepositoryFactory(apiClientProvider, firestoreDatasourceProvider, userRepositoryProvider);
  }

  public static ContactRepository newContactRepositoryImpl(ContactService apiClient,
      SessionApi firestoreDatasource, UserRepository userRepository) {
    return new ContactRepository(apiClient, firestoreDatasource, userRepository);
  }
}
