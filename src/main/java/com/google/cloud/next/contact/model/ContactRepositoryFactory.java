package com.google.cloud.next.contact.model;

import com.google.cloud.next.data.source.ContactService;
import com.google.cloud.next.data.source.SessionApi;
import com.google.cloud.next.user.UserRepository;

/**
 * Every get builds a new ContactRepositoryImpl from the three stored sources. This class caches
 * nothing.
 */
public final class ContactRepositoryFactory implements d.d.c_2<ContactRepositoryImpl> {
  private final f.a.a_2<ContactService> apiClientProvider;

  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  private final f.a.a_2<UserRepository> userRepositoryProvider;

  public ContactRepositoryFactory(f.a.a_2<ContactService> apiClientProvider,
      f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<UserRepository> userRepositoryProvider) {
    this.apiClientProvider = apiClientProvider;
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ContactRepositoryImpl get() {
    // Each get reads all three sources once, left to right. This order must match the parameter
    // order of newContactRepositoryImpl.
    return newContactRepositoryImpl(apiClientProvider.get(), firestoreDatasourceProvider.get(), userRepositoryProvider.get());
  }

  public static ContactRepositoryFactory create(f.a.a_2<ContactService> apiClientProvider,
      f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<UserRepository> userRepositoryProvider) {
    return new ContactRepositoryFactory(apiClientProvider, firestoreDatasourceProvider, userRepositoryProvider);
  }

  /**
   * This static path builds from instances the caller already holds and ignores the stored fields.
   */
  public static ContactRepositoryImpl newContactRepositoryImpl(ContactService apiClient,
      SessionApi firestoreDatasource, UserRepository userRepository) {
    return new ContactRepositoryImpl(apiClient, firestoreDatasource, userRepository);
  }
}
