/*
 * Gives Dagger the FirebaseFirestore returned by AppModule.provideFirestore; every get() calls
 * back into the module rather than storing a result.
 */
package com.google.cloud.next.di;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirestoreFactory implements Factory<FirebaseFirestore> {
  private final AppModule module;

  public FirestoreFactory(AppModule module) {
    this.module = module;
  }

  public static FirestoreFactory create(AppModule module) {
    return new FirestoreFactory(module);
  }



  @Override
  public FirebaseFirestore get() {
    return provideFirestore(module);
  }

  public static FirebaseFirestore provideFirestore(AppModule instance) {
    FirebaseFirestore firestore = instance.provideFirestore();
    // If the module yields null, checkNotNull throws NullPointerException with this message rather
    // than passing null on.
    return Preconditions.checkNotNull(firestore, "Cannot return null from a non-@Nullable @Provides method");
  }
}
