/*
 * Stands in for com.google.firebase.firestore.SetOptions (Cloud Firestore, not served here): merge() makes a
 * set() write only the given fields (nested maps merged) and keep the document's other fields.
 */
package com.google.firebase.firestore;

public final class SetOptions {
  private static final SetOptions MERGE = new SetOptions();

  private SetOptions() {}

  /**
   * Only merge() exists; the library also offers mergeFields.
   */
  public static SetOptions merge() {
    return MERGE;
  }
}
