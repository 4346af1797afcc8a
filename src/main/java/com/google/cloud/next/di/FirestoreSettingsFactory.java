package com.google.cloud.next.di;

import com.google.firebase.firestore.n;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the n value from AppModule.provideFirestoreSettings on each get(). A null from the
 * module is rejected with NullPointerException.
 */
public final class FirestoreSettingsFactory implements Factory<n> {
  private final AppModule module;

  public FirestoreSettingsFactory(AppModule module) {
    this.module = module;
  }

  public static FirestoreSettingsFactory create(AppModule module) {
    return new FirestoreSettingsFactory(module);
  }



  @Override
  public n get() {
    return provideFirestoreSettings(module);
  }

  public static n provideFirestoreSettings(AppModule instance) {
    n settings = instance.provideFirestoreSettings();
    return Preconditions.checkNotNull(settings, "Cannot return null from a non-@Nullable @Provides method");
  }
}
