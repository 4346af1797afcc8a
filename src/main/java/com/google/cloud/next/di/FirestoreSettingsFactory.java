/*
 * Wraps a single AppModule method as a Dagger Factory, so the settings reach any graph binding
 * that requests FirebaseFirestoreSettings.
 */
package com.google.cloud.next.di;

import com.google.firebase.firestore.FirebaseFirestoreSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the FirebaseFirestoreSettings value from AppModule.provideFirestoreSettings on each get(). A null from the
 * module is rejected with NullPointerException.
 */
public final class FirestoreSettingsFactory implements Factory<FirebaseFirestoreSettings> {
  /**
   * The module whose provideFirestoreSettings method runs on every request.
   */
  private final AppModule module;

  public FirestoreSettingsFactory(AppModule module) {
    this.module = module;
  }

  public static FirestoreSettingsFactory create(AppModule module) {
    return new FirestoreSettingsFactory(module);
  }



  @Override
  public FirebaseFirestoreSettings get() {
    return provideFirestoreSettings(module);
  }

  /**
   * Static entry point used by get(), and usable directly with any AppModule; it keeps no state
   * between calls.
   */
  public static FirebaseFirestoreSettings provideFirestoreSettings(AppModule instance) {
    FirebaseFirestoreSettings settings = instance.provideFirestoreSettings();
    return Preconditions.checkNotNull(settings, "Cannot return null from a non-@Nullable @Provides method");
  }
}
