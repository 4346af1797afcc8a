/*
 * Stands in for com.google.firebase.firestore.FirebaseFirestoreSettings (Cloud Firestore, not served here):
 * the settings the app builds with their defaults and hands to FirebaseFirestore. The in-memory store has no
 * host, cache or persistence to set, so they carry nothing.
 */
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
  private FirebaseFirestoreSettings() {}

  public static final class Builder {
    public Builder() {}

    public FirebaseFirestoreSettings build() {
      return new FirebaseFirestoreSettings();
    }
  }
}
