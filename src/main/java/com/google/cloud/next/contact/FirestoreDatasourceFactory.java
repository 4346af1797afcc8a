/*
 * Creates FirestoreAppRepository instances for Dagger from three providers: FirebaseFirestore,
 * UserPreferences and UserRepository. Each get() reads all three providers in that order and
 * passes the results straight to the constructor. Every call returns a new repository, and no
 * instance is kept in the factory.
 */
package com.google.cloud.next.contact;

import com.google.cloud.next.user.UserRepository;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FirestoreDatasourceFactory implements Factory<FirestoreAppRepository> {
  private final Provider<FirebaseFirestore> firestoreProvider;

  private final Provider<UserPreferences> preferencesManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public FirestoreDatasourceFactory(Provider<FirebaseFirestore> firestoreProvider,
      Provider<UserPreferences> preferencesManagerProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.firestoreProvider = firestoreProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static FirestoreDatasourceFactory create(Provider<FirebaseFirestore> firestoreProvider,
      Provider<UserPreferences> preferencesManagerProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new FirestoreDatasourceFactory(firestoreProvider, preferencesManagerProvider, userRepositoryProvider);
  }



  /**
   * Direct constructor path for code that already holds the three dependencies; the argument
   * order, firestore first, matches the FirestoreAppRepository constructor.
   */
  public static FirestoreAppRepository newFirestoreDatasourceImpl(FirebaseFirestore firestore, UserPreferences preferencesManager, UserRepository userRepository) {  return new FirestoreAppRepository(firestore, preferencesManager, userRepository);}

  @Override
  public FirestoreAppRepository get() {
    // Providers are read here, not when the factory is created, so the dependencies resolve only
    // when a repository is requested.
    return new FirestoreAppRepository(firestoreProvider.get(), preferencesManagerProvider.get(), userRepositoryProvider.get());
  }

}
