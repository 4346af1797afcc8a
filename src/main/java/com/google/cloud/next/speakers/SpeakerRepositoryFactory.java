/*
 * Creates SpeakerRepositoryImpl objects for Dagger from a SessionApi provider and a UserRepository
 * provider. Each get() resolves both providers and builds a new repository, so any reuse of the
 * dependencies rests on how the providers are scoped.
 */
package com.google.cloud.next.speakers;

import com.google.cloud.next.contact.SessionApi;
import com.google.cloud.next.user.UserRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SpeakerRepositoryFactory implements Factory<SpeakerRepositoryImpl> {
  /**
   * Supplies the SessionApi that is given as the repository's first constructor argument.
   */
  private final Provider<SessionApi> firestoreDatasourceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public SpeakerRepositoryFactory(Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static SpeakerRepositoryFactory create(
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new SpeakerRepositoryFactory(firestoreDatasourceProvider, userRepositoryProvider);
  }



  /**
   * Direct construction from existing values without the providers; the order is SessionApi, then
   * UserRepository.
   */
  public static SpeakerRepositoryImpl newSpeakerRepositoryImpl(SessionApi firestoreDatasource, UserRepository userRepository) {  return new SpeakerRepositoryImpl(firestoreDatasource, userRepository);}

  @Override
  public SpeakerRepositoryImpl get() {
    return new SpeakerRepositoryImpl(firestoreDatasourceProvider.get(), userRepositoryProvider.get());
  }

}
