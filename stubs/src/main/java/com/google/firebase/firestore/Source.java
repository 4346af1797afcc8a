/*
 * Stands in for com.google.firebase.firestore.Source (Cloud Firestore, not served here): where a get() reads
 * from. The in-memory store is both cache and server, so every source reads the same documents.
 */
package com.google.firebase.firestore;

public enum Source {
  DEFAULT,
  SERVER,
  CACHE
}
