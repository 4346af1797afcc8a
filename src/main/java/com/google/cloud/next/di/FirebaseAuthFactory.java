/*
 * Hands Dagger the FirebaseAuth that AppModule.provideFirebaseAuth returns, and calls the module
 * again on each get().
 */
package com.google.cloud.next.di;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FirebaseAuthFactory implements Factory<FirebaseAuth> {
  private final AppModule module;

  public FirebaseAuthFactory(AppModule module) {
    this.module = module;
  }

  public static FirebaseAuthFactory create(AppModule module) {
    return new FirebaseAuthFactory(module);
  }



  @Override
  public FirebaseAuth get() {
    return provideFirebaseAuth(module);
  }

  public static FirebaseAuth provideFirebaseAuth(AppModule instance) {
    FirebaseAuth auth = instance.provideFirebaseAuth();
    // Rejects a null from the module with a NullPointerException, because this binding is not
    // declared nullable.
    return Preconditions.checkNotNull(auth, "Cannot return null from a non-@Nullable @Provides method");
  }
}
